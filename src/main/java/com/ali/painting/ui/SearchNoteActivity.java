/*
 * Searches notes by keyword and shows the matches in a paged list. The search button clears the
 * list, saves the typed text in searchKey and requests the first page through HttpManager. Replies
 * come back as messages to handler, which appends the results and resets the list footer. Pulling
 * for more sends the last shown note's num and noteid as the cursor for the next page. Tapping a
 * row opens NoteInfoActivity for that note.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.NoteAdapter;
import com.ali.painting.model.SearchNoteBean;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchNoteActivity extends BaseActivity implements View.OnClickListener {
	private EditText searchEditText;
	private ImageButton searchBtn;
	private NoteAdapter adapter;
	
	private XListView mListView;
	
	private ArrayList<SearchNoteBean> notelist = new ArrayList<SearchNoteBean>();
	
	private static final String TAG = SearchNoteActivity.class.getSimpleName();

	// 搜索的内容
	private String searchKey;
	
	/**
	 * Receives the request replies: 57 carries an ArrayList of results in obj, 200 means the
	 * service failed and 1000 a connection error. Every case closes the progress dialog.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:// 失败
				PGUtil.dismissProgressDialog();
				addFootView();
				PGUtil.showToast(SearchNoteActivity.this, R.string.service_unavailable);
				break;
			case 1000: // 链接出错
				PGUtil.dismissProgressDialog();
				addFootView();
				break;
			case 57: // 搜索笔记 返回
				if (msg.obj != null) {
					ArrayList<SearchNoteBean> temp = (ArrayList<SearchNoteBean>) msg.obj;
					// Results are appended, not replaced, so paged loads add to the list; a new
					// search clears it first in onClick.
					notelist.addAll(temp);
					adapter.notifyDataSetChanged();
				}
				PGUtil.dismissProgressDialog();
				addFootView();
				// 如果输入的关键字没有找到
				if (PGUtil.isListNull(notelist)) {
					PGUtil.showToast(SearchNoteActivity.this, R.string.no_search_record);
				}
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session matches the activity's visible
		// time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.search_note);
		initData();
		initView();
	}

	private void initData() {
		// Registers this activity so ExitApplication can close it; onDestroy removes it again.
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		PGUtil.updateTopBar(this, R.string.black_search_str, -1, -1, 0, this);

		searchEditText = (EditText) findViewById(R.id.search_edit);// 输入框

		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		// 搜索结果的列表
		mListView = (XListView) findViewById(R.id.search_list);
		adapter = new NoteAdapter(this, notelist);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// With no results yet, this behaves like a new search of the saved key.
				if (PGUtil.isListNull(notelist)) {
					reqSearchNote(0, 0, 0);
				} else {
					// The last note's num and noteid act as the paging cursor for the next
					// request.
					int num = notelist.get(notelist.size() - 1).getNum();
					int noteid = notelist.get(notelist.size() - 1).getNoteid();
					reqSearchNote(num, noteid, 0);
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions past the end of notelist are ignored.
				if (!PGUtil.isListNull(notelist) && position < notelist.size()) {
					Intent intent = new Intent(SearchNoteActivity.this, NoteInfoActivity.class);
					intent.putExtra("noteType", notelist.get(position).getNotetype());
					intent.putExtra("noteId", notelist.get(position).getNoteid());
					startActivity(intent);
				}
			}
			
		});
	}

	private void addFootView() {
		// Stops the loading state, then removes and re-adds the footer so the list can load more
		// again.
		mListView.stopLoadMore();
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.setPullLoadEnable(true);
		mListView.addFoot();
	}

	private void removeFootView() {
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.search_btn: // 搜索按钮
			PGUtil.showProgressDialog(this, handler, R.string.searching);
			notelist.clear();
			adapter.notifyDataSetChanged();
			// Load-more reuses this saved key, so text typed later is not searched until the
			// button is pressed again.
			searchKey = searchEditText.getText().toString();
			reqSearchNote(0, 0, 0);
			break;
		}
	}

	/**
	 * 发送请求
	 */
	private void reqSearchNote(int num, int noteid, int mReqid) {
		// The parameters are passed to searchNote in a different order: reqid, noteid, then num.
		HttpManager.getInstance().searchNote(handler, mReqid, noteid, num, searchKey);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}
}
