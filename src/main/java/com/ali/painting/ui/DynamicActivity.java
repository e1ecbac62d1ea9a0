/*
 * Shows the signed-in user's activity feed in a one-page ViewPager holding a single
 * HuabaListFragment; tapping a row opens a forum thread, a note or a profile. onCreate builds the
 * adapter over mAllDynamicList, wires the fragment's refresh callback and click listener, shows a
 * progress dialog and requests the first page through HttpManager into handler. Pull-to-refresh
 * and load-more each request with their own Handler, which replaces or appends the adapter's rows
 * for message 28 and passes any other reply to handler.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.fragment.HuabaListFragment;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.DynamicAdapter;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.DynamicBean;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.pulltorefresh.base.pageadapter.HuaBarFragmentPagerAdapter;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DynamicActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DynamicActivity";
	private String mjid;
	private ViewPager mFlipViewPager = null;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private DynamicAdapter<DynamicBean> dynamicAdapter;
	private ArrayList<DynamicBean> mAllDynamicList = new ArrayList<DynamicBean>();
	
	/**
	 * The id passed to the request is a cursor: 0 asks for the newest entries, and a row's dynamic
	 * id asks for entries after it.
	 */
	private HuabaListFragment.RefreshListViewListener<DynamicBean> dynamicRefreshListener = new HuabaListFragment.RefreshListViewListener<DynamicBean>() {

		@Override
		public void onRefresh(
				final HuaBaBaseAdapter<DynamicBean> adapter, final RefreshListView listView, String jid) {
			reqDynamicData(0,new Handler() {
				public void handleMessage(Message msg) {
					listView.stopRefresh();
					// Replies other than 28, such as 200 for a failure, are passed to the shared
					// handler so it can dismiss the dialog and show the toast.
					if (msg.what != 28) {
						handler.handleMessage(msg);
						return;
					}
					// A refresh replaces the adapter's rows and load-more appends to them.
					if (msg.obj != null) {
						ArrayList<DynamicBean> temp = (ArrayList<DynamicBean>) msg.obj;
						adapter.setDataSource(temp);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onLoadMore(
				final HuaBaBaseAdapter<DynamicBean> adapter,
				final RefreshListView listView, String jid) {
			// The last row's id is the load-more cursor; Integer.parseInt throws
			// NumberFormatException if that id is not numeric.
			DynamicBean node = adapter.getLastObject();
			int id = Integer.parseInt(node.getDynamicId());
			reqDynamicData(id, new Handler() {
				public void handleMessage(Message msg) {
					listView.stopLoadMore();
					if (msg.what != 28) {
						handler.handleMessage(msg);
						return;
					}
					if (msg.obj != null) {
						ArrayList<DynamicBean> temp = (ArrayList<DynamicBean>) msg.obj;
						adapter.appendDataSource(temp);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks past the end of the list, such as on a footer row, are ignored. The rows shown
			// are the adapter's (refresh and load-more fill only the adapter).
			ArrayList<DynamicBean> shown = dynamicAdapter.getDataSource();
			if (position >= shown.size()) {
				return;
			}
			DynamicBean bean = shown
					.get(position);
			// Type 1 opens a forum thread (reqid2 is the plate id, reqid the label id), 2 opens a
			// note, and 3 opens the user's page with addfriend set; other types do nothing.
			int type = bean.getDynamicType();
			switch (type) {
			case 1: {//主题
				Intent i = new Intent(DynamicActivity.this, ForumActivity.class);
				i.putExtra("plateName", PGUtil.getPlateNameByPlateId(DynamicActivity.this, bean.getDynamicReqid2()));
			    i.putExtra("labeltitle", bean.getDynamicHeadline());
				i.putExtra("plateid", bean.getDynamicReqid2());
				i.putExtra("labelid", bean.getDynamicReqid());
				i.putExtra("isfromout", true);
				startActivity(i);
			}
				break;
			case 2: {//随笔
				Intent intent = new Intent(DynamicActivity.this,
						NoteInfoActivity.class);
				intent.putExtra("jid", bean.getDynamicJid());
				intent.putExtra("noteType", bean.getDynamicReqid2());
				intent.putExtra("noteId", bean.getDynamicReqid());
				startActivity(intent);
			}
				break;
			case 3: {//关注
				Intent intent = new Intent(DynamicActivity.this,
						PersonalPageActivity.class);
				intent.putExtra("jid", bean.getDynamicJid());
				intent.putExtra("addfriend", true);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles the first page requested from onCreate, plus the failure codes passed on by the
	 * refresh handlers.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 28:
				// The list is cleared before the copy, so a reply with a null obj leaves the feed
				// empty. 1000 messages still queued are dropped, since they would only dismiss the
				// dialog again.
				mAllDynamicList.clear();
				PGUtil.dismissProgressDialog();
				removeMessages(1000);
				if(msg.obj != null){
					ArrayList<DynamicBean> temp = 
							(ArrayList<DynamicBean>) msg.obj;
					mAllDynamicList.addAll(temp);
				}
				if(dynamicAdapter != null){
					dynamicAdapter.setDataSource(mAllDynamicList);
					dynamicAdapter.notifyDataSetChanged();
				}
				break;

			case 200:
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(DynamicActivity.this,
						R.string.service_unavailable);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.dynamic_view);
		ExitApplication.getInstance().addActivity(this);
		PGUtil.updateTopBar(this, R.string.my_attention, -1, -1, 0, this);
		// Read once here for the refresh and load-more requests; the first request in
		// reqDynamicData(int) reads the setting again at call time.
		mjid = HuabaApplication.mSettings.getString(
				"account_username", "");
		dynamicAdapter = new DynamicAdapter<DynamicBean>(
				this, mAllDynamicList);
		HuabaListFragment<DynamicBean> attentionFragment = new HuabaListFragment<DynamicBean>(
				RefreshListView.HuaBarPageType.PAGE_TYPE_MESSAGE_ATTENTIAON);
		attentionFragment.setAdapter(dynamicAdapter);
		attentionFragment.setOnItemClickListener(itemClickListener);
		attentionFragment.setJid(mjid);
		attentionFragment.setRefreshListCallback(dynamicRefreshListener);
		mFragmentList.add(attentionFragment);
		
		mFlipViewPager = (ViewPager) findViewById(R.id.attention_view_pager);
		mFlipViewPager.setAdapter(new HuaBarFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList));

		// The limit equals the page count (one), so the fragment is never destroyed for being
		// offscreen.
		mFlipViewPager.setOffscreenPageLimit(mFragmentList.size());
		// The dialog is dismissed by the handler's 28, 200 or 1000 case.
		PGUtil.showProgressDialog(this, handler, R.string.loading_wait_toast);
		reqDynamicData(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	private void reqDynamicData(int id) {
		String jid = HuabaApplication.mSettings.getString(
				"account_username", "");
		HttpManager.getInstance().getNewsList(handler, jid, id);
	}
	
	private void reqDynamicData(int id,Handler tmpHandler) {
		HttpManager.getInstance().getNewsList(tmpHandler, mjid, id);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			finish();
			break;

		default:
			break;
		}

	}
}
