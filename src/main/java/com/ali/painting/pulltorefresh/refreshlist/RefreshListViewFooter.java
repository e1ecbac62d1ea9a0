/*
 * Shows the list's load-more hint in a centered text view that switches between the loading and
 * load-more strings.
 */
package com.ali.painting.pulltorefresh.refreshlist;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;

/**
 * The load-more footer of RefreshListView.
 */
public class RefreshListViewFooter extends LinearLayout {

	private final TextView mHint;

	public RefreshListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Vertical padding of 12 dp, converted to pixels with the screen density.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		mHint = new TextView(context);
		addView(mHint);
		setLoading(false);
	}

	public void setLoading(boolean loading) {
		mHint.setText(loading ? R.string.loading : R.string.load_more);
	}
}
