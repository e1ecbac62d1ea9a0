package com.ali.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ali.painting.utils.PGUtil;

/**
 * An on/off switch: a track with a knob that is tapped or slid to the other side. Only a change
 * made by the user reaches the listener; setChecked changes the state quietly.
 */
public class SlipButton extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mChecked;
	private com.ali.painting.ui.OnChangedListener mListener;
	private float mDownX;
	/** Knob centre while a finger slides it, or -1. */
	private float mSlideX = -1;

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangedListener(com.ali.painting.ui.OnChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Frees the drawing cache the view may hold; called when the screen closes.
	 */
	public void releaseBitmap() {
		destroyDrawingCache();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(PGUtil.dip2px(getContext(), 56), widthMeasureSpec),
				resolveSize(PGUtil.dip2px(getContext(), 28), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? 0xFF4CAE4C : 0xFFBBBBBB);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		float x = mSlideX >= 0 ? Math.max(r, Math.min(w - r, mSlideX)) : (mChecked ? w - r : r);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(x, r, r - 3, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > getHeight() / 4f) {
				mSlideX = Math.max(0, event.getX());
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSlideX >= 0) {
				boolean checked = mSlideX > getWidth() / 2f;
				mSlideX = -1;
				change(checked);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSlideX = -1;
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	/** A tap turns the switch over. */
	@Override
	public boolean performClick() {
		super.performClick();
		change(!mChecked);
		return true;
	}

	private void change(boolean checked) {
		boolean changed = checked != mChecked;
		setChecked(checked);
		if (changed && mListener != null) {
			mListener.OnChanged(this, checked);
		}
	}
}
