/*
 * Extends ListView with a header that grows as the user pulls down at the top, and a footer for
 * loading more. Touch events drive the header's NORMAL, READY and REFRESHING states. A release
 * while READY calls onRefresh. An idle scroll that ends on the footer, or a click on the footer,
 * calls onLoadMore. The mRefreshing and mLoading flags block new requests until stopRefresh or
 * stopLoadMore clears them. The time of the last refresh is kept in a static map per page type,
 * shared by every instance.
 */
package com.ali.painting.pulltorefresh.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ali.painting.utils.PGUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling down at the top and
 * releasing past the threshold calls onRefresh; scrolling to the end, or clicking the footer,
 * calls onLoadMore. Each goes on showing until stopRefresh / stopLoadMore. Positions count the
 * header, so item i is position i + 1.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user asks for fresh or more rows. */
	public interface RefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The pages that show such lists; each keeps its own last refresh time. */
	public enum HuaBarPageType {
		PAGE_TYPE_HOT, PAGE_TYPE_MESSAGE_ATTENTIAON, PAGE_TYPE_MESSAGE_FORUM, PAGE_TYPE_MESSAGE_OPUS,
		PAGE_TYPE_MESSAGE_SYSTEM
	}

	/**
	 * Static, so a list created later for the same page shows the time recorded by an earlier one.
	 * Only stopRefresh writes to it.
	 */
	private static final Map<HuaBarPageType, Long> REFRESH_TIMES = new HashMap<HuaBarPageType, Long>();

	public View mFooterView;
	private RefreshListViewHeader mHeaderView;
	private RefreshListViewListener mListener;
	private HuaBarPageType mUpdateId = HuaBarPageType.PAGE_TYPE_HOT;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no pointer position is recorded yet.
	 */
	private float mLastY = -1;
	private int mRefreshHeight;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Pull threshold of 60 dp in pixels. At density 2 this is 120 px. Because the header grows
		// at half the finger distance, the finger must travel 240 px to reach READY.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new RefreshListViewHeader(context);
		addHeaderView(mHeaderView);
		RefreshListViewFooter footer = new RefreshListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView = footer;
		addFooterView(mFooterView);
		// Registers this list as its own scroll listener so onScrollStateChanged can start
		// load-more.
		super.setOnScrollListener(this);
	}

	public void setRefreshListViewListener(RefreshListViewListener listener) {
		mListener = listener;
	}

	/** The page whose last refresh time the header shows. */
	public void setUpdateId(HuaBarPageType updateId) {
		mUpdateId = updateId;
		Long time = REFRESH_TIMES.get(updateId);
		// A page never refreshed has no entry, and a null time clears the header's time text.
		mHeaderView.setTime(time == null ? null : PGUtil.formatRefreshTime(time));
	}

	public void stopRefresh() {
		// Acts only while a refresh is running, so calling it at other times records no time and
		// leaves the header alone.
		if (mRefreshing) {
			mRefreshing = false;
			long now = System.currentTimeMillis();
			REFRESH_TIMES.put(mUpdateId, now);
			mHeaderView.setTime(PGUtil.formatRefreshTime(now));
			mHeaderView.setState(RefreshListViewHeader.STATE_NORMAL);
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			((RefreshListViewFooter) mFooterView).setLoading(false);
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one runs or during a refresh, does nothing without a
		// listener, and lets a caller turn load-more off by hiding the footer.
		if (!mLoading && !mRefreshing && mListener != null && mFooterView.getVisibility() == View.VISIBLE) {
			mLoading = true;
			((RefreshListViewFooter) mFooterView).setLoading(true);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive without a recorded down, so the first move becomes the origin.
			if (mLastY < 0) {
				mLastY = ev.getY();
			}
			float pulled = ev.getY() - mLastY;
			// Only reacts while the header row is the first visible row and the finger has moved
			// down from where it started.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
				// The header grows at half the finger distance. For example, a 300 px pull shows
				// 150 px.
				mHeaderView.setVisibleHeight((int) (pulled / 2));
				mHeaderView.setState(pulled / 2 >= mRefreshHeight ? RefreshListViewHeader.STATE_READY
						: RefreshListViewHeader.STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, a header that reached READY starts a refresh and stays at the threshold
			// height; a shorter pull collapses it to 0.
			if (!mRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getState() == RefreshListViewHeader.STATE_READY && mListener != null) {
					mRefreshing = true;
					mHeaderView.setState(RefreshListViewHeader.STATE_REFRESHING);
					mHeaderView.setVisibleHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requires the footer to be the last visible row and at least one real item. With only the
		// header and footer, count is 2, and no load starts on an empty list.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
