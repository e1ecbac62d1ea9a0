package com.waterfall.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the waterfall library's load-more footer (see WaterfallXListView).
 */
public class WaterfallXListViewFooter extends LinearLayout {

	private final TextView mHint;

	public WaterfallXListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		mHint = new TextView(context);
		addView(mHint);
		setLoading(false);
	}

	public void setLoading(boolean loading) {
		mHint.setText(loading ? "正在加载…" : "加载更多");
	}
}
