package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which is not served in this
 * package: a menu view behind the content; showing the menu slides the content right by the
 * behind width, and a touch on the content while the menu shows slides it back. Only the members
 * the app calls.
 */
public class SlidingMenu extends FrameLayout {

	private static final int SLIDE_MILLIS = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindWidth = -1;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return mMenuShowing;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
					showContent(true);
				}
				return mMenuShowing;
			}
		};
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The content that slides. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu behind the content. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	/** How far the content slides to uncover the menu; unset, three quarters of the width. */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		slide(true, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		slide(false, animate);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		slide(!mMenuShowing, animate);
	}

	private void slide(final boolean menu, boolean animate) {
		mMenuShowing = menu;
		float x = menu ? (mBehindWidth >= 0 ? mBehindWidth : getWidth() * 3 / 4) : 0;
		if (menu) {
			mBehind.setVisibility(View.VISIBLE);
		}
		mAbove.animate().cancel();
		Runnable end = new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		};
		if (animate) {
			mAbove.animate().translationX(x).setDuration(SLIDE_MILLIS).withEndAction(end);
		} else {
			mAbove.setTranslationX(x);
			end.run();
		}
	}
}
