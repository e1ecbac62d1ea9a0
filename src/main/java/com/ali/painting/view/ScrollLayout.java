/*
 * Shows its children as side-by-side pages, each the size of the layout, and scrolls between them.
 * onLayout lines the pages up left to right and restores the current page's offset. Touch handling
 * drags the content once a move passes the touch slop. On release it snaps by fling speed or to
 * the nearest page. snapToScreen animates through mScroller, which computeScroll steps frame by
 * frame, and mCurScreen holds the shared page index.
 */
package com.ali.painting.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Side-by-side pages, each as large as the layout, swiped one at a time. The handler hears of the
 * page shown: what = its index, arg1 0 after a swipe to another page, arg1 1 for a tap.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Speed in pixels per second, the unit computeCurrentVelocity(1000) reports. A faster release
	 * turns exactly one page, however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private int mCurScreen = 0;
	private float mDownX, mLastX;
	private boolean mMoved;
	private Handler mHandler;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured exactly at this layout's size, so the page arithmetic below can
		// use getWidth() as the page width.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// GONE children take no slot, so they shift later pages left.
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
		// Reapplies the page offset after every layout. For example, page 2 at width 480 scrolls
		// to 960, so a resize keeps the same page in view.
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/** Scrolls to a page; the handler hears of it when the page changed. */
	public void snapToScreen(int whichScreen) {
		// Clamps to a real page. With 3 children, -1 becomes 0 and 5 becomes 2. With no children
		// it still yields 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so a 480-pixel move takes
		// 480 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// Only a page change notifies, with arg1 0. Snapping back to the same page is silent.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			notifyHandler(0);
		}
	}

	private void notifyHandler(int arg1) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(mCurScreen, arg1, 0));
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps requesting frames until the Scroller reports that its animation has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture from the children only after a horizontal move beyond the slop.
			// Taps and small moves still reach the pages.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mMoved = true;
			}
			break;
		}
		return mMoved;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mDownX) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				// A finger moving left gives a positive dx and scrolls right. The offset is kept
				// between 0 and the last page's start.
				int dx = (int) (mLastX - x);
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mMoved) {
				// A release without a drag restores the exact page offset. Only ACTION_UP reports
				// a tap; a cancel notifies nothing.
				scrollTo(mCurScreen * getWidth(), 0);
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					notifyHandler(1);
				}
			} else {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (velocity > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocity < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					int width = Math.max(getWidth(), 1);
					// Rounds to the nearest page: at width 480 and scroll 700, (700 + 240) / 480 =
					// 1. The max with 1 avoids dividing by zero before the first layout.
					snapToScreen((getScrollX() + width / 2) / width);
				}
			}
			// The tracker is released at the end of each gesture, and a new one is obtained on the
			// next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
