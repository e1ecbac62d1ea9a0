/*
 * Draws a horizontal slider that sets either the brush size (type 0) or the brush alpha (type 1)
 * held in the RecordPaintInstance singleton, plus a panel of five preset values shown while the
 * finger is down. onTouchEvent turns a horizontal drag into a thumb position through limitPos,
 * which converts pixels to a value with tranSize or tranAlpha; size2pos and alpha2pos run the same
 * piecewise scales backwards to place the thumb from a value. Dragging upward above the bar picks
 * a preset by distance into selectPos, and the preset is written to currPos and the singleton
 * inside onDraw, so each touch change needs invalidate to take effect. Releasing hides the panel
 * and clears the selection.
 */
package com.ali.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ali.painting.R;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.ui.FrontView;
import com.ali.painting.utils.PGUtil;

public class MyBar extends View{
	private static final String TAG = "MyBar";
	
	private Context mContext;
	private Bitmap thumbBitmap;
	private int startX;//左侧开始画线的坐标
	private RectF mBackRectF; //灰色背景
	private RectF mProgressRectF;//当前进度矩形
	private RectF mSelectRectF;
	private int type =0;//0:是画笔大小控制，1是画笔透明度控制
	private int thumbPadding;//滑块的实际位置与触点的横坐标间隔
	private int leftPadding = 10;//滑动条左侧坐标离屏幕的距离
	private int barWidth; //灰色长矩形的宽度，即屏幕宽度的一半
	public int barHeight; //灰色长矩形的高度
	private int radius;  //灰色长矩形的圆角半径
	/**
	 * Thumb x in view pixels, kept between leftPadding and leftPadding+barWidth by limitPos; it is
	 * also the right edge of the filled progress rectangle.
	 */
	private int currPos = 4;
	private int barBottomPos; //灰色长矩形的顶部纵坐标
	public int bottomPadding;//灰色长矩形的底部到view底部的距离
	private RectF mDialogBgRectF;// 对话框背景矩形
	/**
	 * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true onDraw adds
	 * the preset panel.
	 */
	private boolean isShowNormal = false;
	private Paint mPaint;
	private Paint mSelectPaint;
	private Paint mNormalPaint;
	private Paint mSizePaint;
	private Paint mAlphaPaint;
	private int padding =15; //对话框内的间距
	private int dLeft,dTop,dRight,dBottom; //对话框页控制点
	private int textHeight;
	/**
	 * Row 0 holds the preset sizes that are printed and stored, row 1 the stroke widths used to
	 * draw their sample lines, so 100 is drawn 50 wide; column 0 is the top row of the panel.
	 */
	private int[][] normalSize ={{ 2,10,20,50,100},{2,10,20,30,50}};
	/**
	 * Fractions of 255 whose truncated results give the printed labels, e.g. 0.51*255 = 130.05 →
	 * 130, and 130*100/255 = 50 for "50%".
	 */
	private float[] normalAlpha ={(float) 0.03,(float) 0.11,(float) 0.26,(float) 0.51,(float) 0.91};
	private Rect mAllBackRect;//整个view的背景矩形
	private int smallRadius =20;
	private int bigRadius = 30;
	private int itemHeight = 70;
	private int alpha_o_padding = 30;
	private int alpha_padding = 5;
	WindowManager windowManager;
	private int threshold1,threshold2,threshold3,threshold4,threshold5;
	/**
	 * 0 means no preset; 1 to 5 count upward from the row nearest the bar, so 1 picks index 4 of
	 * the preset arrays and 5 picks index 0.
	 */
	private int selectPos = 0;
	
	
	private int width,height;
	
	private int outBottomPadding; //当前view本身要距离最底部的距离
	private View mFatherView;//父view
	
	public int dialogHeight;
	
	/**
	 * pos is the starting size (type 0) or alpha 0..255 (type 1); height is only meaningful if the
	 * father view is already laid out, which is why onDraw recomputes it on every pass.
	 */
	public MyBar(Context context,int pos,int obPad,int resId, int type,View fatherView) {
		super(context);
		outBottomPadding = obPad;
		mFatherView = fatherView;
		
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display= windowManager.getDefaultDisplay();
        //获取屏幕宽度
        width = display.getWidth();
        height = mFatherView.getHeight()-outBottomPadding;
        
        barWidth = width/2;
        barHeight = PGUtil.dip2px(context,6.0f);
        radius = barHeight/2;
        dialogHeight = display.getHeight()*2/3;
		
		// type must be set before the conversion below and before init, which chooses
		// bottomPadding from it; barWidth must already be known because both conversions scale by
		// it.
		this.type = type;
		if(type ==0){
			currPos = this.size2pos(pos);
		}else{
			currPos = this.alpha2pos(pos);
		}
		Log.i(TAG,"-----pos:"+pos+",currPos:"+ currPos);
		thumbBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		init(context);
	}
	/**
	 * These constructors only run init, so width, height, type, the father view and the thumb
	 * bitmap keep their field defaults.
	 */
	public MyBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    public int getCurrPos(){
    	return currPos;
    }
    /**
     * Sets the thumb position directly without touching the progress rectangle or the stored
     * value.
     */
    public void setCurrPos(int pos){
    	this.currPos = pos;
    }

	private void init(Context context) {
		mContext = context;
		// initAlphaData must run before dBottom is computed below, because the alpha panel height
		// uses itemHeight.
		padding =PGUtil.dip2px(context, 12);
		thumbPadding = PGUtil.dip2px(mContext, 7);
		bottomPadding = PGUtil.dip2px(mContext, 9);
		if(type==0){
			bottomPadding = PGUtil.dip2px(mContext, 8);
		}
		this.initAlphaData();
		this.initThreshold();
		
		
		// These use the height known at construction; onDraw later refreshes only the bar's top
		// and bottom, not mAllBackRect or the panel rectangle.
		mAllBackRect = new Rect(0, 0,width, height);
		
		barBottomPos = height-barHeight-bottomPadding;
		mBackRectF = new RectF(leftPadding, barBottomPos, leftPadding+barWidth, height-bottomPadding);
		
		mProgressRectF = new RectF(leftPadding, barBottomPos, currPos, height-bottomPadding);
		
		// With barWidth at half the screen, the panel spans from a quarter to three quarters of
		// the width.
		dLeft = width/4;
		dTop = height/8;
		dRight =width/4+barWidth;
		// dBottom1 is the bottom of the size panel's last line and dBottom that of the alpha
		// panel; the larger is kept so one background fits either type.
		int dBottom1 = dTop+119+padding*11+120+100;
		dBottom = dTop+30+itemHeight*6+30;
		if(dBottom1>dBottom){
			dBottom = dBottom1;
		}
		mDialogBgRectF = new RectF(dLeft, dTop, dRight, dBottom);
		// Sample lines start at 1.5*dLeft and run dLeft long; the selection box reaches to
		// startX+1.25*dLeft+padding so it also encloses the value label.
		startX = dLeft+dLeft/2;
		
		mSelectRectF = new RectF();
		mSelectRectF.left = startX-padding;
		mSelectRectF.right = startX+dLeft+dLeft/4+padding;
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		
		mSelectPaint = new Paint();
		mSelectPaint.setStyle(Paint.Style.STROKE);
		mSelectPaint.setAntiAlias(true);
		mSelectPaint.setDither(true);
		mSelectPaint.setColor(Color.GRAY);
		mSelectPaint.setStrokeWidth(2.0f);
		
		mNormalPaint = new Paint();
		mNormalPaint.setStyle(Paint.Style.FILL);
		mNormalPaint.setAntiAlias(true);
		mNormalPaint.setDither(true);
		mNormalPaint.setColor(Color.BLACK);
		mNormalPaint.setTextSize(PGUtil.dip2px(mContext, 10.0f));
		Paint.FontMetrics fm = mNormalPaint.getFontMetrics();
		textHeight = (int) Math.ceil(fm.descent - fm.ascent); 
		
		mSizePaint = new Paint();
		mSizePaint.setStyle(Paint.Style.FILL);
		mSizePaint.setAntiAlias(true);
		mSizePaint.setDither(true);
		// Both sample paints take the brush colour here and again at the start of each panel draw,
		// so colour changes made elsewhere show on the next frame.
		mSizePaint.setColor(RecordPaintInstance.getInstance().color);
		
		mAlphaPaint = new Paint();
		mAlphaPaint.setStyle(Paint.Style.FILL);
		mAlphaPaint.setAntiAlias(true);
		mAlphaPaint.setDither(true);
		mAlphaPaint.setColor(RecordPaintInstance.getInstance().color);
		
		
		// Must come last, since the arrow geometry reads dLeft, dTop, bigRadius and alpha_padding
		// set above.
		this.initArrow();
	}
	
	@Override  
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);	

		height = mFatherView.getHeight()-outBottomPadding ;
		barBottomPos = height-barHeight-bottomPadding;
		mBackRectF.top = barBottomPos;
		mBackRectF.bottom = height - bottomPadding;
		mProgressRectF.top = barBottomPos;
		mProgressRectF.bottom = height - bottomPadding;
		
		// 画空白背景
		mPaint.setColor(0xFFFFFF);
		canvas.drawRect(mAllBackRect, mPaint);
		// 画带圆角的灰色
		mPaint.setColor(0xFF555555);
		canvas.drawRoundRect(mBackRectF, radius, radius, mPaint);
		// 画带圆角的进度颜色
		mPaint.setColor(0xFFC0C0C0);
		canvas.drawRoundRect(mProgressRectF, radius, radius, mPaint);
		// 画当前进度按钮
		canvas.drawBitmap(thumbBitmap, currPos - thumbPadding, barBottomPos - (thumbBitmap.getHeight() - barHeight) / 2, null);

		if (isShowNormal) {
			// 半透白色背景
			mPaint.setColor(0x77FFFFFF);
			canvas.drawRoundRect(mDialogBgRectF, radius, radius, mPaint);
			// 边框
			canvas.drawRoundRect(mDialogBgRectF, radius, radius, mSelectPaint);
			
			if(type==0){
				this.drawNormalSize(canvas);
			}else{
				this.drawNormalAlpha(canvas);
			}
		}
		
	}
	
	/**
	 * Draws the five size samples and labels, then boxes the chosen row and applies its size if
	 * selectPos is set, then the current size line and the hint arrow. Row offsets from dTop and
	 * padding are written out by hand and the selection boxes below must match them.
	 */
	private void drawNormalSize(Canvas canvas){
		mSizePaint.setColor(RecordPaintInstance.getInstance().color);
		canvas.drawText("固定画笔大小", startX  + dLeft/8, dTop+padding, mNormalPaint);
		mSizePaint.setStrokeWidth(normalSize[1][0]);
		canvas.drawLine(startX , dTop+30+padding, startX + dLeft, dTop+30+padding, mSizePaint);
		canvas.drawText(""+normalSize[0][0], startX + dLeft + padding, dTop+30+padding, mNormalPaint);
		
		mSizePaint.setStrokeWidth(normalSize[1][1]);
		canvas.drawLine(startX , dTop+32+padding*3, startX + dLeft, dTop+32+padding*3, mSizePaint);
		canvas.drawText(""+normalSize[0][1], startX + dLeft + padding, dTop+34+padding*3, mNormalPaint);
		
		mSizePaint.setStrokeWidth(normalSize[1][2]);
		canvas.drawLine(startX , dTop+42+padding*5, startX + dLeft, dTop+42+padding*5, mSizePaint);
		canvas.drawText(""+normalSize[0][2], startX + dLeft + padding, dTop+44+padding*5, mNormalPaint);
		
		mSizePaint.setStrokeWidth(normalSize[1][3]);
		canvas.drawLine(startX , dTop+62+padding*7, startX + dLeft, dTop+62+padding*7, mSizePaint);
		canvas.drawText(""+normalSize[0][3], startX + dLeft + padding, dTop+59+padding*7, mNormalPaint);
		
		mSizePaint.setStrokeWidth(normalSize[1][4]);
		canvas.drawLine(startX , dTop+92+padding*9, startX + dLeft, dTop+92+padding*9, mSizePaint);
		canvas.drawText(""+normalSize[0][4], startX + dLeft + padding, dTop+89+padding*9, mNormalPaint);
		
		
		// Cases count upward from the bottom row: case 1 boxes the 100 row, case 5 the 2 row.
		switch (selectPos) {
		case 1:
			mSelectRectF.top = dTop + 82 + padding * 8;
			mSelectRectF.bottom = dTop + 102 + padding * 10;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos =size2pos(normalSize[0][4]);
			RecordPaintInstance.getInstance().size = normalSize[0][4];
			break;
		case 2:
			mSelectRectF.top = dTop + 52 + padding * 6;
			mSelectRectF.bottom = dTop + 72 + padding * 8;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = size2pos(normalSize[0][3]);
			RecordPaintInstance.getInstance().size = normalSize[0][3];
			break;
		case 3:
			mSelectRectF.top = dTop + 32 + padding * 4;
			mSelectRectF.bottom = dTop + 52 + padding * 6;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = size2pos(normalSize[0][2]);
			RecordPaintInstance.getInstance().size = normalSize[0][2];
			break;
		case 4:
			mSelectRectF.top = dTop + 22 + padding * 2;
			mSelectRectF.bottom = dTop + 42 + padding * 4;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = size2pos(normalSize[0][1]);
			RecordPaintInstance.getInstance().size = normalSize[0][1];
			break;
		case 5:
			mSelectRectF.top = dTop+20;
			mSelectRectF.bottom = dTop+20+20+2*padding;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = size2pos(normalSize[0][0]);
			RecordPaintInstance.getInstance().size = normalSize[0][0];
			break;
		default:
			break;
		}
		
		// With a preset chosen this moves the filled part to the preset's position; with selectPos
		// 0 it repeats the value limitPos already set.
		this.mProgressRectF.right = currPos;
		
		canvas.drawText("当前画笔大小", startX  + dLeft/8, dTop+139+padding*10, mNormalPaint);
		// The cap applies to the sample line only; the label beside it prints the real size, e.g.
		// 330 at the slider's right end.
		if(RecordPaintInstance.getInstance().size>190)
			mSizePaint.setStrokeWidth(190);
		else
			mSizePaint.setStrokeWidth(RecordPaintInstance.getInstance().size);
		canvas.drawLine(startX , dTop+119+padding*11+120, startX + dLeft, dTop+119+padding*11+120, mSizePaint);
		canvas.drawText(""+RecordPaintInstance.getInstance().size, startX + dLeft + padding, dTop+119+padding*11+120, mNormalPaint);
		
		this.drawArrow(canvas);
	}
	
	
	
	/**
	 * Replaces the pixel defaults of the alpha panel geometry with dp sizes; itemHeight is the row
	 * pitch of both the alpha circles and their selection boxes.
	 */
	private void initAlphaData(){
		smallRadius = PGUtil.dip2px(mContext, 13);
		bigRadius = PGUtil.dip2px(mContext, 20);
		itemHeight = PGUtil.dip2px(mContext, 56);
		alpha_o_padding = PGUtil.dip2px(mContext, 20);
		alpha_padding = PGUtil.dip2px(mContext, 3);
	}
	
	/**
	 * Same structure as drawNormalSize: five circles centred at dTop+30+itemHeight*(i+0.5), each
	 * filled at a preset alpha, then the selection, the current-alpha circle with its percentage,
	 * and the arrow.
	 */
	private void drawNormalAlpha(Canvas canvas){
		mAlphaPaint.setColor(RecordPaintInstance.getInstance().color);
		canvas.drawText("固定透明度", startX + dLeft/8, dTop+padding, mNormalPaint);
		mAlphaPaint.setAlpha((int)(normalAlpha[0] * 255));
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding, (int)(dTop+30+itemHeight*0.5), bigRadius, mAlphaPaint);
		canvas.drawText("2%", startX+dLeft/8+alpha_o_padding*2+padding, (int)(dTop+30+itemHeight*0.5), mNormalPaint);
		
		mAlphaPaint.setAlpha((int)( normalAlpha[1] * 255));
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding, (int)(dTop+30+itemHeight*1.5), bigRadius, mAlphaPaint);
		canvas.drawText("10%", startX+dLeft/8+alpha_o_padding*2+padding, (int)(dTop+30+itemHeight*1.5), mNormalPaint);
		
		mAlphaPaint.setAlpha((int)(normalAlpha[2] * 255));
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding, (int)(dTop+30+itemHeight*2.5), bigRadius, mAlphaPaint);
		canvas.drawText("25%", startX+dLeft/8+alpha_o_padding*2+padding, (int)(dTop+30+itemHeight*2.5), mNormalPaint);
		
		mAlphaPaint.setAlpha((int)(normalAlpha[3] * 255));
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding, (int)(dTop+30+itemHeight*3.5), bigRadius, mAlphaPaint);
		canvas.drawText("50%", startX+dLeft/8+alpha_o_padding*2+padding, (int)(dTop+30+itemHeight*3.5), mNormalPaint);
		
		mAlphaPaint.setAlpha((int)(normalAlpha[4] * 255));
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding, (int)(dTop+30+itemHeight*4.5), bigRadius, mAlphaPaint);
		canvas.drawText("90%", startX+dLeft/8+alpha_o_padding*2+padding, (int)(dTop+30+itemHeight*4.5), mNormalPaint);
		
		// Each box spans one itemHeight row around the circle at that row's centre; case 1 is the
		// 90% row nearest the bar.
		switch (selectPos) {
		case 1:
			mSelectRectF.top = dTop+30+itemHeight*4;
			mSelectRectF.bottom = dTop+30+itemHeight*5;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = alpha2pos((int)(normalAlpha[4]*255));
			RecordPaintInstance.getInstance().alpha = (int)(normalAlpha[4]*255);
			break;
		case 2:
			mSelectRectF.top = dTop+30+itemHeight*3;
			mSelectRectF.bottom = dTop+30+itemHeight*4;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = alpha2pos( (int)( normalAlpha[3]*255));
			RecordPaintInstance.getInstance().alpha = (int)(normalAlpha[3]*255);
			break;
		case 3:
			mSelectRectF.top = dTop+30+itemHeight*2;
			mSelectRectF.bottom = dTop+30+itemHeight*3;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = alpha2pos((int)(normalAlpha[2]*255));
			RecordPaintInstance.getInstance().alpha = (int)(normalAlpha[2]*255);
			break;
		case 4:
			mSelectRectF.top = dTop+30+itemHeight*1;
			mSelectRectF.bottom = dTop+30+itemHeight*2;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = alpha2pos((int)(normalAlpha[1]*255));
			RecordPaintInstance.getInstance().alpha = (int)(normalAlpha[1]*255);
			break;
		case 5:
			mSelectRectF.top = dTop+30+itemHeight*0;
			mSelectRectF.bottom = dTop+30+itemHeight*1;
			canvas.drawRect(mSelectRectF, mSelectPaint);
			currPos = alpha2pos((int)(normalAlpha[0]*255));
			RecordPaintInstance.getInstance().alpha = (int)(normalAlpha[0]*255);
			Log.i(TAG, "---drawNormalAlpha---alpha:"+RecordPaintInstance.getInstance().alpha);
			break;
		default:
			break;
		}
		
		this.mProgressRectF.right = currPos;
		
		canvas.drawText("当前透明度", startX+dLeft/8, dTop+30+itemHeight*5+padding, mNormalPaint);
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding, dTop+30+itemHeight*6-(smallRadius+alpha_padding)+30, smallRadius, mNormalPaint);
		
		mAlphaPaint.setAlpha(RecordPaintInstance.getInstance().alpha);
		canvas.drawCircle(startX+dLeft/8+alpha_o_padding*2, dTop+30+itemHeight*5+(bigRadius+alpha_padding)+30, bigRadius, mAlphaPaint);
		// Integer arithmetic gives the percentage, e.g. alpha 130 prints 50%.
		canvas.drawText(( RecordPaintInstance.getInstance().alpha*100/255)+"%", startX+dLeft/8+alpha_o_padding*3+padding, dTop+30+itemHeight*5+(bigRadius+alpha_padding)+30, mNormalPaint);
		
		this.drawArrow(canvas);
	}
	Path mArrowPath;
	int textX,textY;
	StaticLayout layout;
	/**
	 * onePadding is 5dp, so the arrow head is 15dp wide and 25dp tall and the shaft 5dp wide and
	 * 50dp long, all placed from the panel's top-left corner.
	 */
	private void initArrow(){
		TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(PGUtil.dip2px(mContext, 10));
        
        String moveHint = mContext.getString(R.string.move_to_select);
        // The 10dp layout width wraps the hint into a narrow column that sits below the shaft at
        // (textX, textY).
        layout = new StaticLayout(moveHint, textPaint,
                PGUtil.dip2px(mContext,10), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        int onePadding = PGUtil.dip2px(mContext,5);
        int leftX = dLeft+onePadding;
        int x1 = leftX+onePadding;
        int x2 = x1+onePadding/2;
        int x3 = x1+onePadding;
        int x4 = x3+onePadding;
        int y1 = dTop+30+(bigRadius+alpha_padding);
        int y2 = y1+onePadding*5;
        int y3 = y2+onePadding*10;
        textX = leftX+onePadding/2;
        textY = y3+onePadding;
        
        // 向上的箭头：箭头尖在(x2, y1)，箭杆从y2到y3
        mArrowPath = new Path();
        mArrowPath.moveTo(leftX, y2);
        mArrowPath.lineTo(x2, y1);
        mArrowPath.lineTo(x4, y2);
        mArrowPath.lineTo(x3, y2);
        mArrowPath.lineTo(x3, y3);
        mArrowPath.lineTo(x1, y3);
        mArrowPath.lineTo(x1, y2);
        mArrowPath.close();
	}
	
	/**
	 * The translate is not undone, so anything drawn after this call in the same pass would be
	 * shifted; both panel methods call it last.
	 */
	private void drawArrow(Canvas canvas){
		canvas.drawPath(mArrowPath, mNormalPaint);
		
        canvas.translate(textX, textY);
        layout.draw(canvas);
	}
	
	/**
	 * Distances are measured upward from the bar's top: beyond threshold1 a drag picks presets,
	 * and the other four split that range into five bands.
	 */
	private void initThreshold(){
		threshold1 = PGUtil.dip2px(mContext,10); //判断手指上滑的距离
		threshold2 = PGUtil.dip2px(mContext,35); //确定静选区域的距离阈值
		threshold3 = PGUtil.dip2px(mContext,55); //确定静选区域的距离阈值
		threshold4 = PGUtil.dip2px(mContext,75); //确定静选区域的距离阈值
		threshold5 = PGUtil.dip2px(mContext,95); //确定静选区域的距离阈值
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		boolean result =false;
		
	    float x = event.getX(); 
	    float y = event.getY(); 
	    
	    switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press too far above the bar, or right of its end plus the thumb overhang, returns
			// false, so the view gets no further events of that gesture.
			if(y<barBottomPos-threshold1){
				return result;
			}
			if(x>leftPadding+barWidth+thumbBitmap.getWidth()-thumbPadding){
				return result;
			}

			// An accepted press jumps the thumb to the finger and opens the panel.
			this.limitPos(x);
			
			isShowNormal = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (y < barBottomPos - threshold1){
			    // The band comes from barBottomPos - y; e.g. a finger 40dp above the bar is under
			    // threshold3 and selects 2, the 50 size or 50% alpha row.
			    if(barBottomPos-y<threshold2){
			    	selectPos = 1;
			    }else if(barBottomPos-y<threshold3){
			    	selectPos = 2;
			    }else if(barBottomPos-y<threshold4){
			    	selectPos = 3;
			    }else if(barBottomPos-y<threshold5){
			    	selectPos = 4;
			    }else{
			    	selectPos = 5;
			    }
			} else{
				// Back near the bar the preset is cleared and the slider follows x again,
				// replacing any preset value applied earlier.
				selectPos = 0;
				this.limitPos(x);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The last applied value stays in RecordPaintInstance; only the selection and panel
			// are cleared.
			selectPos = 0;
			isShowNormal = false;
			invalidate();
			MyToast.getInstance(mContext).dismissToast();
			// In paint mode 1 sizes of 0 or 1 are raised to 2 on release.
			if(RecordPaintInstance.getInstance().paintMode == 1){
				if(RecordPaintInstance.getInstance().size<=1)
					RecordPaintInstance.getInstance().size =2;
			}
			break;
		default:
			break;
		}
	    // Every event reaching here is consumed, including an ACTION_DOWN that passed the checks.
	    return true;  
	}
	
	/**
	 * Clamps x to the bar (x = 5 becomes leftPadding 10), moves the progress edge, then converts
	 * the position with the scale for this bar's type.
	 */
	private void limitPos(float x){
		currPos = (int) x;
		if (currPos > leftPadding+barWidth) {
			currPos = leftPadding+barWidth;
		} else if (currPos < leftPadding) {
			currPos = leftPadding;
		}
		this.mProgressRectF.right = currPos;
		Log.i(TAG, "------>currPos:"+currPos);
		
		if(type==0)
			this.tranSize();
		else
			this.tranAlpha();
	}
	
	/**
	 * 根据滑动条位置改变画笔的大小
	 */
	private void tranSize(){
		FrontView.mIsChangeColor = true;
		int len = (currPos-10)*200;
		int progress = len/barWidth;
		
		int size =0;
	    if(progress<=0){
			size = 0;
		}else if(progress<=60){
		    size = progress/6;
		}else if(progress<=180){
			size = (progress-60)/2*2+10;
		}else {
			size = (progress-180)/2*20+130;
		}
	    
	    // Paint mode 1 keeps sizes within 4..110.
	    if(RecordPaintInstance.getInstance().paintMode==1){
	    	if(size<4){
		    	size = 4;
		    }else if(size>110){
		    	size = 110;
		    }
	    }
	    
		RecordPaintInstance.getInstance().size = size;
	}
	
	/**
	 * Runs tranSize's segments backwards, e.g. size 20 → progress 10/2*2+60 = 70 → 70*540/200+10 =
	 * 199 with barWidth 540, which tranSize maps back to 20.
	 */
	private int size2pos(int size){
		int progress =0;
		if(size<=0){
			progress = 0;
		}else if(size<=10){
			progress = size*6;
		}else if(size<=130){
			progress = (size-10)/2*2+60;
		}else{
			progress = (size-130)/20*2+180;
		}
		return progress*barWidth/200+10;
	}
	
	/**
	 * 根据滑动条位置改变画笔的透明度
	 */
	private void tranAlpha(){
		FrontView.mIsChangeColor = true;
		int alpha =0;
		int len = (currPos-10)*100;
		int progress = len/barWidth;
		// Besides leaving alpha unchanged, this pins the thumb to the bar's right end and calls
		// PGUtil.showToast.
		if(RecordPaintInstance.getInstance().color ==Color.GRAY){//橡皮擦模式时，透明度不变
			currPos = leftPadding+barWidth;
			this.mProgressRectF.right = currPos;
			PGUtil.showToast(mContext, R.string.eraser_not_trans);
		}else{
			if(progress==0){
				alpha = 1;
			}else if(progress<40) {
				alpha = progress/4;
			}else{
				alpha = (progress-40)/2*3+10;
			}
			RecordPaintInstance.getInstance().alpha = alpha*255/100;
			Log.i(TAG,"---tranAlpha---alpha:"+RecordPaintInstance.getInstance().alpha);
		}
	}
	
	/**
	 * Scales 0..255 to a percentage by integer division, then reverses tranAlpha's segments, e.g.
	 * 130 → 50 → (40)/3*2+40 = 66 → 66*540/100+10 = 366 with barWidth 540.
	 */
	private int alpha2pos(int alpha){
		int progress =0;
		alpha = alpha*100/255;
		if(alpha == 0){
			progress =0;
		}else if(alpha <10){
			progress =alpha*4;
		}else{
			progress =(alpha-10)/3*2+40;
		}
		return progress*barWidth/100+10;
	}
}
