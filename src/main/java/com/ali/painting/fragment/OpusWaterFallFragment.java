/*
 * Forwards the waterfall view's pull-to-refresh and load-more events to one listener, passing it
 * the adapter and the view so the listener can fetch pages and fill them in. Item taps skip header
 * and footer rows and hand the matching adapter item to a separate click listener. The adapter
 * must be given through setAdapter before initRefreshViewAdapter attaches it to the view.
 */
package com.ali.painting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.pulltorefresh.view.StaggeredGridView;
import com.ali.painting.pulltorefresh.waterfall.BaseWaterfallFragment;
import com.waterfall.huewu.pla.lib.internal.PLA_AdapterView;
import com.waterfall.view.WaterfallXListView;
import com.waterfall.view.WaterfallXListViewFooter;
import com.waterfall.view.WaterfallXListViewHeader;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class OpusWaterFallFragment<T> extends BaseWaterfallFragment {
	public interface WaterFallOnLoadListener<T> {
		void onLoadMore(HuaBaBaseAdapter<T> baseAdapter, WaterfallXListView refreshListView);

		void onRefresh(HuaBaBaseAdapter<T> baseAdapter, WaterfallXListView refreshListView);

	}

	private StaggeredGridView.OnItemClickListener onItemClickListener = null;

	public OpusWaterFallFragment() {
	}

	public OpusWaterFallFragment(RefreshListView.HuaBarPageType pageType) {
		super(pageType);
	}

	@Override
	public void onRefresh() {
		// With no callback set, the event is dropped; the cast needs mAdapter to be a
		// HuaBaBaseAdapter, otherwise a ClassCastException is thrown.
		if (waterFallCallback != null) {
			waterFallCallback.onRefresh((HuaBaBaseAdapter<T>) mAdapter, mWaterFallView);
		}
	}

	@Override
	public void onLoadMore() {
		if (waterFallCallback != null) {
			waterFallCallback.onLoadMore((HuaBaBaseAdapter<T>) mAdapter, mWaterFallView);
		}
	}

	private OpusWaterFallFragment.WaterFallOnLoadListener<T> waterFallCallback;

	public void setWaterFallCallBack(OpusWaterFallFragment.WaterFallOnLoadListener<T> callback) {
		this.waterFallCallback = callback;
	}

	public void setOnItemClickListener(StaggeredGridView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Before the view exists this is a no-op and the setting is not remembered, so call it after
	 * the view is created.
	 */
	public void setPullLoadEnable(boolean enable) {
		if (mWaterFallView != null) {
			mWaterFallView.setPullLoadEnable(enable);
		}
	}

	/**
	 * Same as setPullLoadEnable: ignored while mWaterFallView is null.
	 */
	public void setPullRefreshEnable(boolean enable) {
		if (mWaterFallView != null) {
			mWaterFallView.setPullRefreshEnable(enable);
		}
	}

	public void setDataSource(ArrayList<T> list) {
		// A null or empty list is ignored, so this cannot clear the adapter; a non-empty list goes
		// to the adapter and the view redraws.
		if (list != null && list.size() != 0) {
			((HuaBaBaseAdapter<T>) mAdapter).setDataSource(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initRefreshViewAdapter() {
		// Binds whatever mAdapter holds at this moment; a later setAdapter call does not reach the
		// view.
		mWaterFallView.setAdapter(mAdapter);
	}

	public void setColumnCount(int count) {

	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// header and footer rows are not data items; data positions are shifted by the header
		if (!(view instanceof WaterfallXListViewHeader) && !(view instanceof WaterfallXListViewFooter)) {
			if (waterClickListener != null) {
				// For example, the tap at position 1 is the first data row, so it maps to adapter
				// item 0.
				waterClickListener.onItemClick(mWaterFallView, mPageType,
						(T) mAdapter.getItem(position - 1));
			}
		}
	}

	public void setWaterFallGrideItemClickListener(OnWaterFallGrideItemClickListener<T> listener) {
		this.waterClickListener = listener;
	}

	private OnWaterFallGrideItemClickListener<T> waterClickListener = null;
	private ArrayList<T> dataSource = new ArrayList<T>();

	public interface OnWaterFallGrideItemClickListener<T> {
		void onItemClick(WaterfallXListView gridView, RefreshListView.HuaBarPageType pageType, T item);
	}

}
