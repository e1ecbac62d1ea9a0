/*
 * Draws a brush-size preview: an outlined square 2*cx wide and a circle of the given radius
 * centred at (cx, cx). A gray colour passed to the four-argument constructor makes the circle draw
 * as a black outline instead of filled.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SizeView extends View {
	private static final String TAG = "SizeView";

	private float m_cx;
	private float m_radius;
	private Paint paint;			
	private Paint  mpaint;
	private Rect rect;
	private int color;
	
	public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
     }

	public SizeView(Context context, float cx, float radius, int color) {
		super(context);		
		m_cx = cx;
		m_radius = radius;
		this.color=color;
		paint = new Paint();
		mpaint = new Paint();   
		// The cast applies before doubling, so cx 10.6 gives a 20-pixel square.
		rect=new Rect(0, 0,(int)m_cx*2,(int)m_cx*2);
		setPaint(mpaint);
    	// Set after setPaint, which would otherwise reset the style to FILL.
    	mpaint.setStyle(Paint.Style.STROKE);
		setPaint(paint);	
		paint.setColor(color);
	}

	private void setPaint(Paint paint) {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	 public void setColor(int color){
		 paint.setColor(color);
	 }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Compares the constructor colour, not a later setColor value.
		if(Color.GRAY==color){
			paint.setColor(Color.BLACK);	
			paint.setStyle(Paint.Style.STROKE);
		}
		try{
			canvas.drawRect(rect, mpaint);
			canvas.drawCircle(m_cx, m_cx, m_radius, paint);
		}catch(Exception ex){
			Log.i(TAG, "ERROR=" + ex.getMessage().toString());
		}
	}
}
