/*
 * Provides a drawing surface that paints finger strokes into a supplied bitmap and records each
 * stroke. A single-pointer touch goes through drawMode to touch_start, touch_move and touch_up.
 * These share mX/mY, both paths, recordPaint and listMap, so touch_start must run first for each
 * stroke. Strokes are smoothed with quadratic curves through midpoints, committed to the bitmap
 * through mCanvas on release, and handed to RecordPaintInstance with their raw points. The recover
 * and start/move/up methods draw strokes from given coordinates, and the recover ones also record
 * them. Gray selects erase mode.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ali.painting.R;
import com.ali.painting.mode.RecordPaint;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

/**
 * @Description 继承自系统基类，是绘图尸体，画板，画布。
 * */
public class FigureView extends View {

	private static final String TAG = "FigureView";
	private Bitmap mBitmap;// 画布图片
	RectF rectf;
	private Bitmap mShelterBitmap;// 遮挡框
	private Paint mPaint;
	private Canvas mCanvas;
	protected float mX;
	protected float mY;
	protected float mCurX;// 暂时添加的起点坐标
	protected float mCurY;
	/**
	 * A point must move at least this many pixels along x or y to extend the path; smaller moves
	 * are still added to listMap by touch_move and recoverMove but are not drawn.
	 */
	protected static final float TOUCH_TOLERANCE = 4.0f;
	private PointF pointf;
	private Path mPath;
	/**
	 * The preview path that onDraw paints while a normal stroke is in progress; it follows the
	 * same points as mPath, tracked through mCurX/mCurY.
	 */
	private Path path = null;
	/**
	 * isNotMove serves touch strokes and isUpNotMove serves the recover and start/move/up strokes;
	 * each stays true until a move passes TOUCH_TOLERANCE, and a true value at the end makes the
	 * stroke leave a dot.
	 */
	private boolean isNotMove;
	private boolean isUpNotMove;
	private RecordPaint recordPaint;
	private ArrayList<PointF> listMap;
	/**
	 * Applied in onDraw but never changed in this class, so here it is the identity transform.
	 */
	private Matrix matrix = new Matrix();
	private int bitmapw, maph, mapw;
	
	/**
	 * Sets none of the bitmap, paint, paths or canvas; the drawing methods rely on the fields that
	 * the other constructor fills in.
	 */
	public FigureView(Context context, AttributeSet attr) {
		super(context, attr);
	}

 
	/**
	 * @param context
	 *            上下文
	 * @param _width
	 *            画布宽度
	 * @param mapw
	 *            区域宽度
	 * @param maph
	 *            区域高度
	 * @param _bitmap
	 *            传进来的图片
	 * @param _paint
	 *            画笔
	 */
	public FigureView(Context context, int _width, int mapw, int maph,
			Bitmap _bitmap, Paint _paint) {
		super(context);
		this.bitmapw = _width;
		this.maph = maph;
		this.mapw = mapw;
		this.mBitmap = _bitmap;
		Drawable drawable = context.getResources().getDrawable(R.drawable.border);
		// The cast assumes the border drawable is a BitmapDrawable; onDraw draws that bitmap at
		// the origin on top of everything else.
		mShelterBitmap = ((BitmapDrawable) drawable).getBitmap();
		mCanvas = new Canvas();
		this.mPaint = _paint;
		rect = new Rect(0, 0, mapw, maph);
		rectf = new RectF(0, 0, bitmapw, bitmapw);

		mPath = new Path();
		path = new Path();

		// mCanvas targets mBitmap only when a bitmap is given; every commit to the picture goes
		// through mCanvas.
		if (this.mBitmap != null) {
			mCanvas.setBitmap(mBitmap);
		}

	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Events with more than one pointer are ignored, but true is still returned so the view
		// keeps receiving the rest of the gesture.
		int pc = event.getPointerCount();// 触摸点个数
		
		if(pc==1){//单点触摸板画功能
			drawMode(event);
		}
		
		return true;
	}

	
	/**
	 *@Description 单点画布添加
	 */
	private void drawMode(MotionEvent event){
		
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			PGUtil.dismissPop();
			// x and curx receive the same event coordinates, so mPath and path trace the same
			// points.
			touch_start(x, y, event.getX(), event.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y, event.getX(), event.getY());
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		
		
	}

	protected void touch_start(float x, float y, float curx, float cury) {

		isNotMove = true;

		int color = RecordPaintInstance.getInstance().color;
		int size = RecordPaintInstance.getInstance().size;
		int alpha = RecordPaintInstance.getInstance().alpha;

		// 灰色为擦除模式
		if (color == Color.GRAY) {
			// DST_IN keeps the destination only where the source is opaque, so with paint alpha 0
			// the pixels under the stroke become fully transparent.
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} else {
			// mPaint is shared between strokes, so the xfermode must be cleared here or an earlier
			// erase stroke would turn this stroke into an erase too.
			mPaint.setXfermode(null);
			mPaint.setColor(color);
			mPaint.setAlpha(alpha);
		}
		mPaint.setStrokeWidth(size);

		// Each stroke gets a new record and point list, which touch_move and touch_up expect to
		// exist; an erase stroke is recorded with gray as its color.
		recordPaint = new RecordPaint();
		listMap = new ArrayList<PointF>();
		recordPaint.setStart_x(x);
		recordPaint.setStart_y(y);
		recordPaint.setColor(color);
		recordPaint.setAlpha(alpha);
		recordPaint.setWidth(size);
		mPath.reset();
		mPath.moveTo(x, y);
		path.reset();
		path.moveTo(curx, cury);
		mCurX = curx;
		mCurY = cury;
		mX = x;
		mY = y;
	}

	/**
	 * 恢复绘制的起始点
	 */
	protected void recoverStart(float x, float y) {
		isUpNotMove = true;
		recordPaint = new RecordPaint();
		listMap = new ArrayList<PointF>();
		recordPaint.setStart_x(x);
		recordPaint.setStart_y(y);
		// Unlike touch_start, the record takes color, alpha and width from mPaint as it stands, so
		// the caller must set up the paint first.
		recordPaint.setColor(mPaint.getColor());
		recordPaint.setAlpha(mPaint.getAlpha());
		recordPaint.setWidth((int) mPaint.getStrokeWidth());

		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * 恢复绘制的过程中
	 */
	protected void recoverMove(float x, float y) {
		pointf = new PointF();
		pointf.x = x;
		pointf.y = y;
		listMap.add(pointf);

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			isUpNotMove = false;
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		invalidate();
	}

	/**
	 * 恢复绘制的结束
	 */
	protected void recoverUp() {

		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);

		// 绘制点
		if (isUpNotMove) {
			mCanvas.drawPoint(mX, mY, mPaint);
		}
		// kill this so we don't double draw
		mPath.reset();

		recordPaint.setPointList(listMap);
		RecordPaintInstance.getInstance().setList(recordPaint);
	}

	/**
	 * 画的起始点，刚开始，移动之前
	 * 
	 * @param x
	 * @param y
	 */
	protected void start(float x, float y) {
		Log.i(TAG, " start");
		// Replays a stroke without recording it: unlike recoverStart, it touches neither
		// recordPaint nor listMap.
		isUpNotMove = true;
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * 画的过程中
	 * 
	 * @param x
	 * @param y
	 */
	protected void touch_move(float x, float y, float curx, float cury) {
		pointf = new PointF();
		pointf.x = x;
		pointf.y = y;
		listMap.add(pointf);

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			isNotMove = false;
			// Example: last point (10,10) and new point (20,14) give dx 10, past the tolerance, so
			// the curve runs with control (10,10) to the midpoint (15,12), and (20,14) becomes the
			// next control point.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			// 当前点
			path.quadTo(mCurX, mCurY, (curx + mCurX) / 2, (cury + mCurY) / 2);
			mX = x;
			mY = y;
			mCurX = curx;
			mCurY = cury;
		}

		// In erase mode the growing path is drawn into the bitmap on every move, so the erasing
		// shows at once; drawing over the same pixels again leaves them cleared. Normal strokes
		// are committed only in touch_up, so a translucent stroke is not blended over itself many
		// times.
		if (RecordPaintInstance.getInstance().color == Color.GRAY) {
			mCanvas.drawPath(mPath, mPaint);
		}
	}

	/**
	 * 画的过程中
	 * 
	 * @param x
	 * @param y
	 */
	protected void move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			isUpNotMove = false;
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}

		invalidate();

	}

	/**
	 * 画的结束
	 */
	protected void touch_up() {
		// The curve stops at a midpoint, so a straight line finishes it at the last accepted
		// point.
		mPath.lineTo(mX, mY);
		path.lineTo(mCurX, mCurY);
		mCanvas.drawPath(mPath, mPaint);

		// A tap that never passed the tolerance leaves no visible path, so a single point is drawn
		// to leave a mark.
		if (isNotMove) {
			mCanvas.drawPoint(mX, mY, mPaint);
		}

		// Resetting both paths keeps onDraw from drawing the preview over the stroke that was just
		// committed to the bitmap.
		mPath.reset();
		path.reset();

		// The stored list holds every raw point, including those under the tolerance.
		recordPaint.setPointList(listMap);
		RecordPaintInstance.getInstance().setList(recordPaint);
	}

	/**
	 * 画的结束
	 */
	protected void up() {
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);

		// 绘制点
		if (isUpNotMove) {
			mCanvas.drawPoint(mX, mY, mPaint);
		}
		// kill this so we don't double draw
		mPath.reset();
	}
	
	Rect rect;

	/**
	 * 画面更新
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// This gray shows wherever the bitmap is transparent or does not cover the view, such as
		// pixels the eraser has cleared.
		canvas.drawColor(0xffaaaaaa);// 背景颜色
		
		canvas.save();
		
		canvas.concat(matrix); // 添加变换操作
		
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap,0,0, null);
		}
		
		// The preview is skipped in erase mode because touch_move already draws that stroke into
		// the bitmap.
		if (path != null && Color.GRAY != RecordPaintInstance.getInstance().color) {
			canvas.drawPath(path, mPaint);
		}

		// Drawn last, so the border stays on top of both the bitmap and the preview.
		if (mShelterBitmap != null) {
			canvas.drawBitmap(mShelterBitmap, 0, 0, null);
		}

	}

	/**
	 * 画布清屏
	 * 
	 * @param clearColor
	 *            作为背景色要清屏的颜色
	 */
	protected void drawClean(int clearColor) {

		// Only wipes the bitmap; unlike draw_Clean, it adds nothing to the record.
		if (null != mBitmap) {
			mBitmap.eraseColor(clearColor);
		}
		invalidate();

	}

	/**
	 * 画布清屏，并记录清屏操作
	 * 
	 * @param clearColor
	 *            背景颜色
	 */
	protected void draw_Clean(int clearColor) {
		// 记录一次清屏操作
		recordPaint = new RecordPaint();
		// A clear is stored as a record with width -1 and no points, carrying brushColor rather
		// than the clearColor passed in.
		recordPaint.setColor(RecordPaintInstance.getInstance().brushColor);
		recordPaint.setWidth(-1);
		RecordPaintInstance.getInstance().setList(recordPaint);
		// 清屏
		if (null != mBitmap) {
			mBitmap.eraseColor(clearColor);
		}
		invalidate();

	}

}
