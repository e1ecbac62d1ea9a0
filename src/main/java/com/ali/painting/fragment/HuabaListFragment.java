/*
 * Generic list page built on BaseListPageFragment's RefreshListView, with an adapter supplied from
 * outside that must be a HuaBaBaseAdapter for data updates and callbacks. Refresh and load-more
 * events go to an optional RefreshListViewListener along with the adapter, list view and stored
 * jid. When no listener is set, they fall back to the base behaviour. Item clicks skip header and
 * footer rows and reach the outside listener with a shifted position.
 */
package com.ali.painting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.pulltorefresh.fragment.BaseListPageFragment;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListViewFooter;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListViewHeader;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class HuabaListFragment<T> extends BaseListPageFragment {
	private String jid = "";

	private RefreshListViewListener<T> callback;

	private ArrayList<T> dataSource = new ArrayList<T>();

	private AdapterView.OnItemClickListener itemClickListener = null;

	public interface RefreshListViewListener<T> {
		public void onRefresh(HuaBaBaseAdapter<T> adapter,
				RefreshListView listView, String jid);

		public void onLoadMore(HuaBaBaseAdapter<T> adapter,
				RefreshListView listView, String jid);
	}

	public <T> HuabaListFragment() {
	}

	public <T> HuabaListFragment(RefreshListView.HuaBarPageType type) {
		super(type);
	}

	/**
	 * A null or empty list is ignored, so the rows already shown stay. Otherwise the adapter is
	 * cast, given the data and redrawn.
	 */
	public void setDataSource(ArrayList<T> dataSource) {
		if (dataSource == null || dataSource.size() == 0)
			return;
		((HuaBaBaseAdapter<T>) mAdapter).setDataSource(dataSource);
		mAdapter.notifyDataSetChanged();
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void initRefreshViewAdapter() {
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onLoadMore() {
		if (callback != null) {
			callback.onLoadMore((HuaBaBaseAdapter<T>) mAdapter, mRefreshListView, jid);
		} else {
			super.onLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		// The three message page types always use the base refresh, and the attention type prefers
		// the listener. Any other page type does nothing on refresh.
		if(mPageType == RefreshListView.HuaBarPageType.PAGE_TYPE_MESSAGE_FORUM
				||mPageType == RefreshListView.HuaBarPageType.PAGE_TYPE_MESSAGE_OPUS
				||mPageType == RefreshListView.HuaBarPageType.PAGE_TYPE_MESSAGE_SYSTEM)
			super.onRefresh();
		else if(mPageType == RefreshListView.HuaBarPageType.PAGE_TYPE_MESSAGE_ATTENTIAON){
			if (callback != null) {
				callback.onRefresh((HuaBaBaseAdapter<T>) mAdapter, mRefreshListView, jid);
			} else {
				super.onRefresh();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(itemClickListener!= null
				&& !(view instanceof RefreshListViewFooter) 
				&& !(view instanceof RefreshListViewHeader)){
			// Positions are moved down by one for the listener: position 3 arrives as 2, and
			// positions 0 and 1 both become 0.
			itemClickListener.onItemClick(parent, view, position>1?position-1:0, id);
		}
	}
	

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.itemClickListener = onItemClickListener;
	}

	public void setRefreshListCallback(RefreshListViewListener<T> callback) {
		this.callback = callback;
	}

}
