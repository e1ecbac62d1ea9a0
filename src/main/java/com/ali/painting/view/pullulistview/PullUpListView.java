package com.ali.painting.view.pullulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.utils.PGUtil;

/**
 * A ListView whose last row is a footer that loads more: a tap on it, or scrolling to it, asks the
 * listener for more rows while loading is enabled and not locked; stopLoadMore ends the wait. The
 * footer is there from the start, so it is always the last position (getCount() - 1), and
 * between loads it shows the hint the screen sets (e.g. "no comments yet" or "see more").
 */
public class PullUpListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullUpListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullUpListViewListener listener;
	private TextView footer;
	private String hint = "";
	private boolean loadEnable;
	private boolean locked;
	private boolean loading;

	public PullUpListView(Context context) {
		super(context);
		init(context);
	}

	public PullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullUpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(0xff666666);
		int pad = PGUtil.dip2px(context, 12);
		footer.setPadding(pad, pad, pad, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(PullUpListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	/** While locked (nothing to page through), the footer asks for nothing. */
	public void setLockLoadMore(boolean lock) {
		locked = lock;
	}

	/** The footer's text between loads. */
	public void setListViewShowEmptyHint(String text) {
		hint = text == null ? "" : text;
		if (!loading) {
			footer.setText(hint);
		}
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(hint);
	}

	private void startLoadMore() {
		if (loadEnable && !locked && !loading && listener != null) {
			loading = true;
			footer.setText(R.string.xlistview_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
