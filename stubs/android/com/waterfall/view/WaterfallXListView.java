/*
 * Unlike the library's view, which builds and recycles views only for the rows on screen, this
 * stub is a ScrollView that lays out and measures every adapter item each time the data changes.
 */
package com.waterfall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.waterfall.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the waterfall library's WaterfallXListView, not served in this package: the
 * adapter's items in two columns, each item going to the shorter column, under a pull-to-refresh
 * header and above a load-more footer. Pulling down at the top and releasing past the threshold
 * asks the listener to refresh; scrolling to the end (or clicking the footer) asks it to load
 * more. Item positions count the header, as the library's did: item i is position i + 1.
 */
public class WaterfallXListView extends PLA_AdapterView<ListAdapter> {

	/** Told when the user asks for fresh or more items. */
	public interface WaterfallIXListViewListener {
		void onWaterfallRefresh();

		void onWaterfallLoadMore();
	}

	private final LinearLayout[] mColumns = new LinearLayout[2];
	private final int[] mColumnHeights = new int[2];
	private final List<View> mItems = new ArrayList<View>();
	private WaterfallXListViewHeader mHeader;
	private WaterfallXListViewFooter mFooter;
	private ListAdapter mAdapter;
	private Drawable mSelector;
	private WaterfallIXListViewListener mListener;
	private boolean mPullRefresh = true;
	private boolean mPullLoad = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mDownY = -1;
	private int mRefreshHeight;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public WaterfallXListView(Context context) {
		super(context);
		init(context);
	}

	public WaterfallXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mHeader = new WaterfallXListViewHeader(context);
		content.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < 2; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooter = new WaterfallXListViewFooter(context);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		content.addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mItems.clear();
		layoutItems();
	}

	public void setXListViewListener(WaterfallIXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) {
			mHeader.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeader.setTime(time);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.setState(WaterfallXListViewHeader.STATE_NORMAL);
			mHeader.setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setLoading(false);
		}
	}

	/** A scroll view keeps no cache of item drawings, so there is nothing to hint. */
	public void setCacheColorHint(int color) {
	}

	/** The background of items that have none (a state list draws only when pressed). */
	public void setSelector(Drawable selector) {
		// The library's list view draws the selector itself over the pressed item, rather than
		// setting it as each item's background.
		mSelector = selector;
	}

	/** Puts every item of the adapter in the shorter column, reusing the views shown before. */
	private void layoutItems() {
		List<View> old = new ArrayList<View>(mItems);
		mItems.clear();
		for (int i = 0; i < 2; i++) {
			mColumns[i].removeAllViews();
			mColumnHeights[i] = 0;
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / 2;
		for (int i = 0; i < count; i++) {
			int column = mColumnHeights[0] <= mColumnHeights[1] ? 0 : 1;
			View item = mAdapter.getView(i, i < old.size() ? old.get(i) : null, mColumns[column]);
			if (item.getParent() != null) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mColumnHeights[column] += item.getMeasuredHeight();
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position + 1, mAdapter.getItemId(position));
				}
			});
			if (mSelector != null && item.getBackground() == null && mSelector.getConstantState() != null) {
				item.setBackground(mSelector.getConstantState().newDrawable());
			}
			mColumns[column].addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mItems.add(item);
		}
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading && !mRefreshing && mListener != null) {
			mLoading = true;
			mFooter.setLoading(true);
			mListener.onWaterfallLoadMore();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		if (t > oldt && content != null && t + getHeight() >= content.getHeight() - mFooter.getHeight()) {
			startLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float pulled = ev.getY() - mDownY;
			if (mPullRefresh && !mRefreshing && mDownY >= 0 && getScrollY() == 0 && pulled > 0) {
				mHeader.setVisibleHeight((int) (pulled / 2));
				mHeader.setState(pulled / 2 >= mRefreshHeight ? WaterfallXListViewHeader.STATE_READY
						: WaterfallXListViewHeader.STATE_NORMAL);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (!mRefreshing && mHeader.getVisibleHeight() > 0) {
				if (mHeader.getState() == WaterfallXListViewHeader.STATE_READY && mListener != null) {
					mRefreshing = true;
					mHeader.setState(WaterfallXListViewHeader.STATE_REFRESHING);
					mHeader.setVisibleHeight(mRefreshHeight);
					mListener.onWaterfallRefresh();
				} else {
					mHeader.setVisibleHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
