/*
 * Builds a list page once per fragment instance: onCreate inflates the page layout, adds a
 * RefreshListView to its root, registers this fragment as refresh and item-click listener, then
 * lets the subclass set the adapter. onCreateView hands back that cached view each time. Refresh
 * and load-more callbacks just stop their indicators unless a subclass overrides them.
 */
package com.ali.painting.pulltorefresh.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ali.painting.R;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;

/**
 * 列表页Fragment基类，提供基本的View
 */
@SuppressLint("ValidFragment")
public abstract class BaseListPageFragment extends Fragment implements
RefreshListView.RefreshListViewListener,AdapterView.OnItemClickListener {
	protected static final String TAG = "BaseListPageFragment";
	
	/**
	 * Page type passed to setUpdateId; it stays PAGE_TYPE_HOT when the no-argument constructor is
	 * used.
	 */
	protected RefreshListView.HuaBarPageType mPageType = RefreshListView.HuaBarPageType.PAGE_TYPE_HOT;
	protected RefreshListView mRefreshListView = null;
	protected BaseAdapter mAdapter = null;
	
	protected  View contentView;
	
	public <T> BaseListPageFragment() {
	}
	
	public BaseListPageFragment(RefreshListView.HuaBarPageType pageType) {
		mPageType = pageType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is reused when the view is recreated and may still sit in the previous
		// container; a view can have only one parent, so it is detached before being returned.
		ViewGroup vp = (ViewGroup)contentView.getParent();
		if(vp!=null)
		{
			vp.removeView(contentView);
		}
		
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with attachToRoot false: the activity's page_root_view only supplies layout
		// params, and the view is attached later through onCreateView.
		contentView = getActivity().getLayoutInflater().inflate(
				R.layout.component_page_list_layout,
				(ViewGroup) getActivity().findViewById(R.id.page_root_view), false);
		initRefreshListView(contentView);
	}

	protected void initRefreshListView(View view){
		RelativeLayout root = (RelativeLayout)view.findViewById(R.id.page_root_view);
		mRefreshListView = new RefreshListView(getActivity());
		root.addView(mRefreshListView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRefreshListView.setBackgroundColor(0);
		mRefreshListView.setRefreshListViewListener(this);
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.setUpdateId(mPageType);
		mRefreshListView.setDividerHeight(2);
		
		mRefreshListView.setDivider(new ColorDrawable(0));
		mRefreshListView.mFooterView.setVisibility(View.VISIBLE);
		initRefreshViewAdapter();
	}
	

	public abstract void initRefreshViewAdapter();
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		mRefreshListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		mRefreshListView.stopLoadMore();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
