package com.ali.painting.mode;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Colour swatches of a palette grid, one square cell of itemWidth each: the base palette as
 * squares, the used colours as circles. It reads the caller's array, so a change to it shows after
 * notifyDataSetChanged.
 */
public class ColorAdapter extends BaseAdapter {

	private Context context;
	private int[] colors;
	private int itemWidth;
	private boolean isBase;

	public ColorAdapter(Context context, int[] colors, int itemWidth, boolean isBase) {
		this.context = context;
		this.colors = colors;
		this.itemWidth = itemWidth;
		this.isBase = isBase;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = new View(context);
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
			int pad = itemWidth / 8;
			view.setPadding(pad, pad, pad, pad);
		}
		GradientDrawable swatch = new GradientDrawable();
		swatch.setShape(isBase ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
		swatch.setColor(colors[position]);
		swatch.setStroke(1, 0xff888888);
		view.setBackground(swatch);
		return view;
	}
}
