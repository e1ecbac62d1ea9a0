/*
 * Builds one centred TextView per position, with its string above and its drawable set through
 * PGUtil at size 32. Views are reused when offered.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ali.painting.utils.PGUtil;

/**
 * Rows of an icon above its label, for a list or a grid: items[0] holds the drawable ids, items[1]
 * the string ids.
 */
public class MyBaseAdapter extends BaseAdapter {

	private Context context;
	private int[][] items;

	public MyBaseAdapter(Context context, int[][] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Only items[0] sets the count, so items[1] must be at least as long, or getView fails at
		// the extra positions.
		return items[0].length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id, not the text.
		return items[1][position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds for any view made here, since each one is a TextView.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(0xff333333);
			int pad = PGUtil.dip2px(context, 4);
			view.setPadding(pad, pad, pad, pad);
		}
		view.setText(items[1][position]);
		PGUtil.setCompoundDrawables(context, 32, view, items[0][position]);
		return view;
	}
}
