/*
 * Extends a ListView with a centred TextView footer that calls the listener's onLoadMore. The call
 * happens on a tap on the footer, or when scrolling stops with the last position visible. The
 * loading flag blocks repeat requests until stopLoadMore, and loadEnable switches the footer text
 * between the "more" and "no more" strings. The footer is attached only after addFoot.
 */
package com.ali.painting.view;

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
 * A ListView with a "load more" footer: a tap on the footer, or scrolling to it, asks the listener
 * for more rows while loading is enabled; stopLoadMore ends the wait.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView footer;
	private boolean footerAdded;
	private boolean loadEnable;
	private boolean loading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(0xff666666);
		int pad = PGUtil.dip2px(context, 12);
		footer.setPadding(pad, pad, pad, pad);
		footer.setText(R.string.xlistview_more);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers on super so the list receives its own scroll states. Another
		// setOnScrollListener call would replace this one.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Disabling changes only the text. The footer stays attached, and a tap on it then starts
		// nothing.
		footer.setText(enable ? R.string.xlistview_more : R.string.xlistview_no_more);
	}

	/** Shows the footer; its clicks are not item clicks. */
	public void addFoot() {
		if (!footerAdded) {
			// Passing false for isSelectable keeps the footer out of item clicks, so only its own
			// click listener starts a load.
			addFooterView(footer, null, false);
			footerAdded = true;
		}
	}

	public void removeFoot() {
		if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(loadEnable ? R.string.xlistview_more : R.string.xlistview_no_more);
	}

	private void startLoadMore() {
		// Each of these blocks the call: loading disabled, a request still pending, a detached
		// footer or no listener.
		if (loadEnable && !loading && footerAdded && listener != null) {
			loading = true;
			footer.setText(R.string.xlistview_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the attached footer, so this fires when the footer comes into view.
		// Without the footer it fires at the last row, but startLoadMore then declines.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
