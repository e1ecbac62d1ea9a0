/*
 * Draws the pull header as a vertical container holding a hint text and a last-refresh text. Its
 * height is set directly in pixels. RefreshListView drives it by setting the state, which picks
 * the hint string, and the visible height, which follows the pull.
 */
package com.ali.painting.pulltorefresh.refreshlist;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;

/**
 * The pull-to-refresh header of RefreshListView: its height follows the pull, and it tells
 * whether releasing refreshes and when the list was last refreshed.
 */
public class RefreshListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final LinearLayout mContainer;
	private final TextView mHint;
	private final TextView mTime;
	private int mState = STATE_NORMAL;

	public RefreshListViewHeader(Context context) {
		super(context);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(VERTICAL);
		mContainer.setGravity(Gravity.CENTER);
		mHint = new TextView(context);
		mHint.setText(R.string.refresh_pull);
		mTime = new TextView(context);
		mTime.setTextSize(12);
		mContainer.addView(mHint);
		mContainer.addView(mTime);
		// The container starts at height 0, so the header is hidden until a pull.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Any state may follow any other; nothing checks transitions.
	 */
	public void setState(int state) {
		mState = state;
		mHint.setText(state == STATE_REFRESHING ? R.string.refresh_doing
				: state == STATE_READY ? R.string.refresh_release : R.string.refresh_pull);
	}

	public int getState() {
		return mState;
	}

	public void setTime(String time) {
		// Null clears the line, and any other value is put into the refresh_last format string.
		mTime.setText(time == null ? "" : getContext().getString(R.string.refresh_last, time));
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights are clamped to 0.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Returns the height last set through setVisibleHeight, which is 0 at first.
		return mContainer.getLayoutParams().height;
	}
}
