package com.ali.painting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;

/**
 * Pull-down-to-refresh around a list: a vertical layout whose first row is the refresh hint and
 * whose other child (the list) comes from the layout. Pulling the list down while it is at its
 * top opens the hint; releasing it past the threshold calls the listener, and the hint stays open
 * until finishRefresh.
 */
public class XListViewHeader extends LinearLayout {

	/** Told when the user pulls the list down and lets go past the threshold. */
	public interface RefreshListener {
		void onRefresh(XListViewHeader view);
	}

	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	private LinearLayout mHintLayout;
	private TextView mHint, mTime;
	private RefreshListener mListener;
	private int mState = STATE_NORMAL;
	private int mThreshold;
	private int mTouchSlop;
	private float mDownY;
	private boolean mDragging;

	public XListViewHeader(Context context) {
		super(context);
		init(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHintLayout = new LinearLayout(context);
		mHintLayout.setOrientation(VERTICAL);
		mHintLayout.setGravity(Gravity.CENTER);
		mHint = new TextView(context);
		mHint.setText(R.string.refresh_pull);
		mTime = new TextView(context);
		mTime.setTextSize(12);
		mHintLayout.addView(mHint);
		mHintLayout.addView(mTime);
		addView(mHintLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		mListener = listener;
	}

	/** Shows when the list was last refreshed. */
	public void setRefreshText(String time) {
		mTime.setText(time == null ? "" : getContext().getString(R.string.refresh_last, time));
	}

	/** Closes the hint after a refresh (or its failure). */
	public void finishRefresh() {
		setState(STATE_NORMAL);
		setHintHeight(0);
	}

	private void setState(int state) {
		mState = state;
		mHint.setText(state == STATE_REFRESHING ? R.string.refresh_doing
				: state == STATE_READY ? R.string.refresh_release : R.string.refresh_pull);
	}

	private void setHintHeight(int height) {
		LayoutParams lp = (LayoutParams) mHintLayout.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHintLayout.setLayoutParams(lp);
	}

	/** The list below the hint is at its top (or there is none). */
	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState != STATE_REFRESHING && ev.getY() - mDownY > mTouchSlop && contentAtTop()) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState != STATE_REFRESHING) {
				int height = (int) ((ev.getY() - mDownY) / 2);
				setHintHeight(height);
				setState(height >= mThreshold ? STATE_READY : STATE_NORMAL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (mState == STATE_READY) {
				setState(STATE_REFRESHING);
				setHintHeight(mThreshold);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState != STATE_REFRESHING) {
				setHintHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
