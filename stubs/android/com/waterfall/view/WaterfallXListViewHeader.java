package com.waterfall.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the waterfall library's pull-to-refresh header (see WaterfallXListView): its
 * height follows the pull, and it tells whether releasing refreshes.
 */
public class WaterfallXListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final TextView mHint;
	private final TextView mTime;
	private int mState = -1;

	public WaterfallXListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mHint = new TextView(context);
		mTime = new TextView(context);
		mTime.setTextSize(12);
		addView(mHint);
		addView(mTime);
		setState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mHint.setText(state == STATE_REFRESHING ? "正在刷新…" : state == STATE_READY ? "松开刷新" : "下拉刷新");
	}

	public int getState() {
		return mState;
	}

	public void setTime(String time) {
		mTime.setText("上次刷新：" + time);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		lp.height = Math.max(height, 0);
		setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return getLayoutParams() == null ? 0 : getLayoutParams().height;
	}
}
