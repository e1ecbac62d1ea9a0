package com.ali.painting.pulltorefresh.view;

import android.view.View;

/**
 * The staggered grid of the waterfall pages. The grid itself is WaterfallXListView; only this
 * click listener type is still named (OpusWaterFallFragment keeps one).
 */
public final class StaggeredGridView {

	private StaggeredGridView() {
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id);
	}
}
