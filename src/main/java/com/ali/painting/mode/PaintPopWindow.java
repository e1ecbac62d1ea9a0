/*
 * Builds and shows a popup panel of painting options, and routes taps on it to the shared brush
 * state in RecordPaintInstance and to a PaintOperate callback. getView inflates the layout, fills
 * a list from baseFunc and a grid from paintFun, and shows a canvas ratio grid only when mode is
 * 0. show closes any earlier popup before creating a new one, and most actions close the popup
 * after they run. The blur and leaf options toggle paintMode on the shared singleton, and they
 * refuse to act when the current colour is gray, which the code handles as the eraser.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.adapter.SizeAlphaAdapter;
import com.ali.painting.ui.FrontView;
import com.ali.painting.utils.PGUtil;

public class PaintPopWindow {
	/**
	 * Static, so every instance shares it; when true the colour picker reads and writes color and
	 * size, and when false it uses brushColor with a size of -1.
	 */
	public static boolean isPaint=true;
	private  Context context;
	private  LayoutInflater inflater;
	private PopupWindow pop;
	private  int mode;
	private  int[][] baseFunc;
	private  int[][] paintFun;
	private  int[] color={Color.BLACK,Color.WHITE,-1084300,-1384676,-7619238,-12682049,-2653710,-540517,-74566,Color.GRAY};
	/**
	 * Each row gives a drawable, a string and a value for SizeAlphaAdapter, which shows them in 3
	 * columns; rows keep the same order as scaleData.
	 */
	private  int[][] scaleResid={{R.drawable.canvasscale32,R.string.space,1},{R.drawable.canvasscale43,R.string.space,1},{R.drawable.canvasscale11,R.string.space,1}};
	/**
	 * A tap at ratio grid position i passes scaleData[i] to createCanvasByScale once confirmed, so
	 * position 0 gives 1.5.
	 */
	private  float[]scaleData={1.5f,1.33f,1.0f};
	private ColorPickerDialog dialog;
	private int[] useColor;
	private AdapterView.OnItemClickListener listener;
	private PaintOperate mPaintOperate;
	/**
	 * Implemented by the host screen; every call site checks it for null first.
	 */
	public  interface PaintOperate{
		public void brushColor(int color,int size);
		public void recoverPaint();
		public void clearNote();
		public void showColorView();
		public void leafPaint();
		public void blurPaint();
		public void createCanvasByScale(float rate);
		public void showLineBtn();	
	}

	public PaintPopWindow(Context context, int mode,
			int[][] baseFunc, int[][] paintFun,
			AdapterView.OnItemClickListener listener,PaintOperate mPaintOperate) {
		super();
		this.context = context;
		this.mode = mode;
		this.baseFunc = baseFunc;
		this.paintFun = paintFun;
		this.listener = listener;
		inflater=LayoutInflater.from(this.context);
		this.mPaintOperate = mPaintOperate;
	}

	public PaintOperate getmPaintOperate() {
		return mPaintOperate;
	}

	public void setmPaintOperate(PaintOperate mPaintOperate) {
		this.mPaintOperate = mPaintOperate;
	}

	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public AdapterView.OnItemClickListener getListener() {
		return listener;
	}
	public void setListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
	public View getView(){
		// A fresh view is inflated on every call, so each show builds new adapters.
		View view=inflater.inflate(R.layout.setpaint_dialog, null);
		ListView other_func_listview=(ListView)view.findViewById(R.id.other_func_listview);
		other_func_listview.setAdapter(new MyBaseAdapter(context, baseFunc));
	    // The list is fixed at three 65dp rows, with 12dp dividers.
	    int scrollHeight=PGUtil.dip2px(context, 65.0f)*3;
	    int dividerHeight=PGUtil.dip2px(context, 12.0f);
	    other_func_listview.getLayoutParams().height=scrollHeight;
	    other_func_listview.setDividerHeight(dividerHeight);
	 
	    // With no listener set, taps on list items do nothing.
	    if(listener!=null){
		other_func_listview.setOnItemClickListener(listener);
		}
	
		
		GridView paint_func=(GridView)view.findViewById(R.id.paint_func);

		paint_func.setAdapter(new MyBaseAdapter(context, paintFun));
		// Both grids share itemclick, which tells them apart by view id.
		paint_func.setOnItemClickListener(itemclick);
		
		
			//mode==0时显示画板调节
			GridView canvas_scale=(GridView)view.findViewById(R.id.canvas_scale);		
			TextView canvas_scale_text=(TextView)view.findViewById(R.id.canvas_scale_text);
			if(mode==0){
				canvas_scale_text.setVisibility(View.VISIBLE);
				canvas_scale.setVisibility(View.VISIBLE);
				canvas_scale.setAdapter(new SizeAlphaAdapter(context, scaleResid, 3));
				canvas_scale.setOnItemClickListener(itemclick);
			}else{
				canvas_scale_text.setVisibility(View.GONE);
				canvas_scale.setVisibility(View.GONE);
			}
			
		
		return view;	
	}
	AdapterView.OnItemClickListener itemclick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    Log.i("PaintPopWindow", "-------------arg0.getId():"+arg0.getId());
		// Dispatches on the AdapterView id, then on the position; a position in paint_func indexes
		// paintFun, so reordering paintFun rows changes which action runs.
		switch (arg0.getId()) {
		case R.id.paint_func:
			switch (arg2) {
			case 0:
				blurMode();
				break;
			case 1:
				// The popup is closed before the line button is requested.
				dismiss();
				drawLine();
				break;
			case 2:
				// Reapplies the current shared colour with size -1.
				if(mPaintOperate !=null)
					mPaintOperate.brushColor(RecordPaintInstance.getInstance().color,-1);
				dismiss();
				break;
			case 3:
				leafPaint();
				break;
			case 4:
				if(mPaintOperate !=null)
					mPaintOperate.showColorView();
				dismiss();
				break;			
			}
			break;
		case R.id.canvas_scale:
			// The ratio grid has three entries, so arg2 is 0 to 2 and matches scaleData.
			showCanvasScaleDialog(scaleData[arg2]);
 			break;
		}
		}
	};
  
	public void show(View v,int height){
		// Closing first keeps at most one popup referenced by pop.
		dismiss();
		pop=new PopupWindow(getView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at the bottom-right and raised by height plus 3 pixels.
		pop.showAtLocation(v, Gravity.BOTTOM|Gravity.RIGHT, 0, height+3);
		Log.i("PaintPopWindow", "------------height:"+height);
	}
	
	public void dismiss(){
		// Clearing pop makes later dismiss calls do nothing until show runs again.
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
			pop=null;
		}
	}
	
	/**
	 * 画板缩放前弹出确认对话框
	 */
	private void showCanvasScaleDialog(final float scaleRate){
		// Asks for confirmation first: confirm calls createCanvasByScale and closes the dialog,
		// and cancel only closes it.
		final CommonDialog dialog=new CommonDialog(context);
		View root=LayoutInflater.from(context). inflate(R.layout.two_button_dialog, null);
		TextView message=(TextView) root.findViewById(R.id.delete);
		message.setText(R.string.canvas_scale_toast);
		Button confirm_button=(Button) root.findViewById(R.id.confirm_button);
		Button cancel_button=(Button) root.findViewById(R.id.cancel_button);
		
		confirm_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mPaintOperate !=null)
					mPaintOperate.createCanvasByScale(scaleRate);
				dialog.dismiss();
			}
		});
		
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.setCancelable(true);		
		dialog.setCanceledOnTouchOutside(true);	
		dialog.show();
		
	}
    
	/**
	 * 橡皮擦没有混合模式
	 */
	private void leafPaint(){
		if(mPaintOperate !=null){
			// Gray is blocked with a toast, and the mode is left unchanged.
			if(RecordPaintInstance.getInstance().color==Color.GRAY){
				PGUtil.showToast(context, R.string.eraser_not_leaf);
			}else{
				// The mask filter is reset before the mode toggles.
				RecordPaintInstance.getInstance().paintMaskFilter=0;
				// Toggles leaf mode: paintMode 0 becomes 3, 3 becomes 0, and 1 (blur) also becomes
				// 3.
				if(RecordPaintInstance.getInstance().paintMode!=3){
					RecordPaintInstance.getInstance().paintMode=3;
				}else{
					RecordPaintInstance.getInstance().paintMode=0;
				}
				mPaintOperate.leafPaint();
			}
		}else{
			// Without a callback a toast is shown, and the popup is still closed below.
			PGUtil.showToast(context, R.string.not_support);
		}
		dismiss();
	}
	
	private void blurMode(){
	  if(mPaintOperate !=null){
			if(RecordPaintInstance.getInstance().color==Color.GRAY){
				PGUtil.showToast(context, R.string.eraser_not_blur);
			}else{
				RecordPaintInstance.getInstance().paintMaskFilter=0;
				// The same toggle with value 1: 0 or 3 becomes 1, and 1 becomes 0.
				if(RecordPaintInstance.getInstance().paintMode!=1){
					RecordPaintInstance.getInstance().paintMode=1;
				}else{
					RecordPaintInstance.getInstance().paintMode=0;
				}
				mPaintOperate.blurPaint();
			}
	  }else{
			PGUtil.showToast(context, R.string.not_support);
		}
		dismiss();
	}

	private void drawLine(){
		if(mPaintOperate!=null){
			RecordPaintInstance.getInstance().paintMaskFilter=0;
			mPaintOperate.showLineBtn();
		}
	}
	
	/**
	 * 绘画跟线条跟颜色
	 */
	private void showColorPickerDialog() {
		int color,size;
		// The source fields depend on the static isPaint flag.
		if(isPaint){
			color=RecordPaintInstance.getInstance().color;
			size=RecordPaintInstance.getInstance().size;
		}else{
			color=RecordPaintInstance.getInstance().brushColor;
			size=-1;
		}
			
		
		// A new dialog is built only when none is showing.
		if(dialog==null||!dialog.isShowing()){
		dialog=new ColorPickerDialog(context, color,size,
			new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void colorChanged(int color) {
							 FrontView.mIsChangeColor = true;
							 // Stays -1 when isPaint is false, so only the colour changes.
							 int size=-1;
							if(isPaint){
								RecordPaintInstance.getInstance().color = color;
								size=RecordPaintInstance.getInstance().size;
								}else{
									RecordPaintInstance.getInstance().brushColor=color;
								}
								// The chosen colour is saved as its decimal string.
								ColorUtil.WriteColortoFile(context ,color+"");								
								if(mPaintOperate!=null){
									mPaintOperate.brushColor(color,size);
								}
								dismiss();
							}
			},isPaint);
			dialog.show();
			// The popup closes as soon as the dialog appears.
			dismiss();
		  }
		             
	}

}
