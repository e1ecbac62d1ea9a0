/*
 * Keeps one matrix for the image and, on each move, rebuilds it from a copy saved when the drag or
 * zoom began, so offsets and scales never pile up between events. A first finger down starts a
 * drag, and a second finger more than MIN_SPACING away starts a zoom about the fingers' midpoint.
 * Any finger lifting ends both.
 */
package com.ali.painting.mode;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags the image of an ImageView with one finger and zooms it, about the middle of the fingers,
 * with two.
 */
public class MulitPointTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** Fingers closer than this (px) don't start a zoom. */
	private static final float MIN_SPACING = 10f;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private float mOldDist = 1f;
	private int mMode = NONE;

	public MulitPointTouchListener(ImageView image) {
		image.setScaleType(ImageView.ScaleType.MATRIX);
		// Starting from the view's current matrix keeps the image from jumping on the first touch.
		mMatrix.set(image.getImageMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each move then sets the matrix to this copy plus the whole offset since the down.
			mSavedMatrix.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			if (mOldDist > MIN_SPACING) {
				mSavedMatrix.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// With no mode, moves do nothing until the next down, so the finger still on the
			// screen does not go back to dragging.
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
			} else if (mMode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > MIN_SPACING) {
					mMatrix.set(mSavedMatrix);
					// The scale is a ratio to the spacing at the second finger's down: fingers 100
					// px apart that move to 150 px give 1.5.
					float scale = newDist / mOldDist;
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				}
			}
			break;
		}
		view.setImageMatrix(mMatrix);
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
