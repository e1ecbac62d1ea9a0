/*
 * Base fragment that builds a pull-to-refresh waterfall list once in onCreate and hands back that
 * same view on each onCreateView. Subclasses supply the adapter and the refresh and load-more
 * logic, and the list's callbacks forward to them. When loading finishes, subclasses call the stop
 * methods to end the list's loading indicators. Ending a refresh also shows the current time.
 */
package com.ali.painting.pulltorefresh.waterfall;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ali.painting.R;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.waterfall.huewu.pla.lib.internal.PLA_AdapterView;
import com.waterfall.view.WaterfallXListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseWaterfallFragment extends Fragment implements WaterfallXListView.WaterfallIXListViewListener,PLA_AdapterView.OnItemClickListener{

	private static final String TAG = "BaseWaterfallFragment";

    protected View contentView;

    
    /**
     * Stays on the hot page type unless the one-argument constructor sets another.
     */
    protected RefreshListView.HuaBarPageType mPageType = RefreshListView.HuaBarPageType.PAGE_TYPE_HOT;// 默认
    protected WaterfallXListView mWaterFallView = null;
    protected BaseAdapter mAdapter = null;
    
    public <T> BaseWaterfallFragment(){
    	super();
    }

	public BaseWaterfallFragment(RefreshListView.HuaBarPageType pageType) {
		super();
		mPageType = pageType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    // contentView is made only once, so a re-created fragment view may still be attached to
	    // its old container; it is detached first so it can be returned again.
	    ViewGroup vp = (ViewGroup) contentView.getParent();  
        if (vp != null) {  
            vp.removeView(contentView);  
        }  
        return contentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, which needs contentView to be set here.
		contentView = getActivity().getLayoutInflater().inflate(R.layout.water_fall_layout, null);
		initWaterfallGrideView(contentView);
	}
	
	private void initWaterfallGrideView( View view) {
		mWaterFallView = (WaterfallXListView) view
				.findViewById(R.id.pullableview);
		mWaterFallView.setPullLoadEnable(true);
		mWaterFallView.setPullRefreshEnable(true);
		mWaterFallView.setXListViewListener(this);
		mWaterFallView.setVerticalScrollBarEnabled(false);

		mWaterFallView.setCacheColorHint(0x00000000);
		mWaterFallView.setSelector(new ColorDrawable(0));

		mWaterFallView.setOnItemClickListener(this);

		mWaterFallView.setBackgroundColor(Color.parseColor("#ffebebeb"));
		
		// Runs after the list is configured, so subclasses can attach mAdapter to a non-null
		// mWaterFallView.
		initRefreshViewAdapter();
	}

	public abstract void onLoadMore();
	
	public abstract void onRefresh();
	

	@Override
	public void onWaterfallLoadMore() {
		onLoadMore();
	}

	@Override
	public void onWaterfallRefresh() {
		onRefresh();
		// The time is set as soon as the subclass's onRefresh returns, before any loading it
		// starts has finished.
		mWaterFallView.setRefreshTime(formatRefreshTime(System
				.currentTimeMillis()));
	}

	/**
	 * 在此初始化瀑布流adapter
	 * 
	 * */
	public abstract void initRefreshViewAdapter();

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view,
			int position, long id) {
		
	}

	/**
	 * Needs onCreate to have run, because mWaterFallView is used here without the null check the
	 * methods below make.
	 */
	public void stopLoadingData() {
		mWaterFallView.stopLoadMore();
		mWaterFallView.stopRefresh();
	}
	

	public void stopWaterfallLoadMore() {
		if (mWaterFallView != null) {
			mWaterFallView.stopLoadMore();
		}
	}

	public void stopWaterfallLoadRefresh() {
		if (mWaterFallView != null) {
			mWaterFallView.stopRefresh();
			mWaterFallView.setRefreshTime(formatRefreshTime(System
					.currentTimeMillis()));
		}
	}

	/**
	 * 方法的说明：格式化刷新时间
	 * 
	 * @param ms
	 *            格式化的毫秒数
	 * @return 格式为 yyyy-MM-dd HH:mm 的时间字符串
	 */
	private String formatRefreshTime(long ms) {
		// A new formatter is made on each call and uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(ms));
	}

	
}
