/*
 * Turns seek bar positions into brush size and alpha on the shared RecordPaintInstance, and shows
 * a live toast while the user drags. One listener serves both bars, told apart by view id. On
 * release it hides the toast, keeps a minimum size in blur mode, and sets the blur radius from the
 * size except in leaf mode (paintMode 3). It then applies the mask filter to the held Paint, so
 * mPaint must be set before the user drags.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.ui.FrontView;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.MyToast;

public class PaintSeekBarListener implements SeekBar.OnSeekBarChangeListener{
	TextView paintSizeValue;
	TextView paint_tran_value;
	ImageView circle1;
	ImageView circle2;
	ImageView pSizeView;
	LayoutInflater inflater;
    View sizeView;
    View tranView;
    private Paint mPaint;
	private Context context;
	private PaintCallBack pcb;
	
	public PaintCallBack getPcb() {
		return pcb;
	}
	public void setPcb(PaintCallBack pcb) {
		this.pcb = pcb;
	}
	public PaintSeekBarListener(Context context, Paint mP) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.mPaint = mP;
	}
	public void setPaintView(Paint mPaint){
    	this.mPaint = mPaint;
    }


    @Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
		switch (arg0.getId()) {
			case R.id.size_seekbar:
				  FrontView.mIsChangeColor = true;
					// The mapping is piecewise with integer division: 30 gives 5, 100 gives
					// (40/2)*2+10 = 50, and 200 gives (20/2)*20+130 = 330.
					if(progress<=0){	
						progress=0;
					}else if(progress<=60){					
						progress=progress/6;				
					}else if(progress<=180){					
						progress=(progress-60)/2*2+10;					
					}else{
						progress=(progress-180)/2*20+130;						
					}	
					// In blur mode (1) the size is clamped to 4 through 110.
					if(RecordPaintInstance.getInstance().paintMode==1){
						if(progress<4){
							progress=4;
						}else if(progress>110){
							progress=110;
						}
					}
					RecordPaintInstance.getInstance().size=progress;
					MyToast.getInstance(context).showSizeToast(progress,false);
				  break;
			case R.id.alpha_seekbar:
				FrontView.mIsChangeColor = true;
				// For gray the bar snaps back to the stored alpha as a percent, so alpha 255 gives
				// 100.
				if(RecordPaintInstance.getInstance().color==Color.GRAY){
					arg0.setProgress(RecordPaintInstance.getInstance().alpha*100/255);
					PGUtil.showToast(context, R.string.eraser_not_trans);
				}else{
					// 0 becomes 1, 20 becomes 5, and 60 becomes (20/2)*3+10 = 40; positions 1 to 3
					// give 0.
					if(progress == 0){
						progress=1;
					}else if(progress<40){					
						progress=progress/4;					
					}else{					
						progress=(progress-40)/2*3+10;
					}
					// The percent is scaled to 0 to 255, so 40 gives 102.
					RecordPaintInstance.getInstance().alpha=progress*255/100;
					 if(fromUser){
						    
					    	MyToast.getInstance(context).showTranToast(progress,false);
					    }
				}
				
				break;
	     }
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		MyToast.getInstance(context).dismissToast();
		// Blur mode needs a size of at least 2 after dragging.
		if(RecordPaintInstance.getInstance().paintMode==1&&RecordPaintInstance.getInstance().size<=1){
			RecordPaintInstance.getInstance().size=2;
		}
		// The blur radius is half the size, so 50 gives 25; leaf mode keeps its existing blur.
		if(RecordPaintInstance.getInstance().paintMode != 3)
		RecordPaintInstance.getInstance().blur=RecordPaintInstance.getInstance().size/2;
		
	   PGUtil.setPaintBlur(RecordPaintInstance.getInstance().paintMaskFilter, RecordPaintInstance.getInstance().blur, mPaint);
		
	}
	
	
	public interface PaintCallBack{
        public void getAlphaAuthority(SeekBar seekBar);		
	}



}
