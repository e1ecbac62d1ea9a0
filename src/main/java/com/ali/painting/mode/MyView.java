/*
 * Draws a filled circle over a black rectangle outline, both clipped to rect. Both paints get
 * anti-aliasing, dithering and round joins and caps; the circle paint is then switched to fill,
 * and setColor changes only the circle's color.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyView extends View {
	private Paint paint,mpaint;
	private Rect rect;
	private float m_cx = 0;
	private float m_cy = 0;
	private float m_radius = 0;

	public MyView(Context context, AttributeSet attr) {
		super(context, attr);
		paint = new Paint();
		mpaint = new Paint();
		// This constructor leaves rect empty and the centre and radius at zero, so the clip in
		// onDraw admits nothing.
		rect = new Rect();
		mpaint.setColor(0xff000000);
		setPaint(mpaint);
		setPaint(paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public MyView(Context context, float cx, float cy, float radius, int color) {
		super(context);
		m_cx = cx;
		m_cy = cy;
		m_radius = radius;
		paint = new Paint();
		mpaint = new Paint();
		// A square whose side is twice the centre x, cast to int before doubling; e.g. cx 20.7
		// gives (int)20.7*2 = 40, a 40x40 square.
		rect = new Rect(0,0,(int)m_cx*2, (int)m_cx*2);
		int m_color =  0xff000000;
		mpaint.setColor(m_color);
		setPaint(mpaint);
		setPaint(paint);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	private void setPaint(Paint paint) {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clipping first keeps both drawings inside rect, so any part of the circle past its
		// bounds is cut off.
		canvas.clipRect(rect);
		canvas.drawRect(rect, mpaint);
		canvas.drawCircle(m_cx, m_cy, m_radius, paint);
	}

}
