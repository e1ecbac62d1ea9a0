/*
 * Lets a user give a number of coins to the member named by the "jid" extra on behalf of the forum
 * section "plateId", and shows a paged history of earlier awards. onCreate finds the section's
 * name and admin list in PGUtil.allList, registers for game events and binds the service; once
 * connected, the first history page is requested with time 0. handleEvent receives the server
 * replies and passes them to handler as messages 9 (history page) and 10 (award result), so list
 * and toast updates run on the UI thread. Confirm sends the award and stores the entered amount
 * and reason as the next defaults. A broadcast receiver refreshes status or runs a login task on
 * reconnect.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.AdminInfoBean;
import com.ali.painting.model.CoinsSend;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity extends BaseActivity implements View.OnClickListener, GameListener {

	/**
	 * Preference keys for the last reason and coin amount; initView reads them as field defaults
	 * and onClick writes them after each confirm.
	 */
	public static final String REASON_KEY = "reason";
	public static final String COIN_KEY = "coin";
	private EditText mReasonEdit,mCoinsEdit;
	private Button mConfirmBut,mCancelBut;
	private static final String TAG = "RewardActivity";
	private XListView mCoinsListView;
	private TextView mCreditText;
	/**
	 * Target member id from the intent, passed unchanged to reqRewardCounts.
	 */
	private String mJid;
	/**
	 * All history records received so far, page after page; null until the first page is handled
	 * by message 9.
	 */
	private ArrayList<CoinsSend> mCoinList;
	/**
	 * Section id from the "plateId" extra (0 if absent); it keys the section lookup, history
	 * requests and the award itself.
	 */
	private int plateId;
	private int mForumId = 0;
	/**
	 * Credit value from the latest history response, shown in mCreditText when message 9 is
	 * handled.
	 */
	private int mCredit = 0;
	private CoinsListAdapter mCoinsAdapter;
	private View mContentLayout;
	private int screenWidth = 0;
	/**
	 * Admins of the matched section; stays null when no entry in PGUtil.allList has this plateId,
	 * and the admin grid is then left untouched.
	 */
	private ArrayList<AdminInfoBean> mAdminList = null;
	private String mSectionName;
	private TextView mSectionNameText;
	private TextView mSectionAuthorText;
	private GridView mGridView;

	/**
	 * Explicit component intent, used both for binding and for startService after a successful
	 * reconnect login.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}
	private IXmppFacade mXmppFacade;
	private final ServiceConnection mConn = new HuaLiaoServiceConnection();
	/**
	 * Set only from bindService's return value, so onDestroy unbinds only a binding that actually
	 * succeeded.
	 */
	private boolean mBinded;
	private SharedPreferences mSettings;
	
	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.reaward_coins_activity);
		PGUtil.updateTopBar(RewardActivity.this, R.string.reward_str, -1, -1, 0, RewardActivity.this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(RewardActivity.this);
		mJid = getIntent().getStringExtra("jid");
		plateId = getIntent().getIntExtra("plateId", 0);
		Log.d(TAG,"mJid==" + mJid);
		Log.d(TAG,"plateId==" + plateId);
		// Linear search; the first entry whose id equals plateId supplies both the name and the
		// admin list.
		if(PGUtil.allList != null && PGUtil.allList.size() > 0){
			for(int i= 0;i < PGUtil.allList.size();i++){
				if(plateId == PGUtil.allList.get(i).getId()){
					mSectionName = PGUtil.allList.get(i).getName();
					mAdminList = PGUtil.allList.get(i).getAdminList();
					break;
				}
			}
		}
		// Registering before binding ensures the reply to the history request sent from
		// onServiceConnected already has a listener.
		BFProviderFactory.createBFProvider().registerCallback(this);
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mConn,
					Context.BIND_AUTO_CREATE);
		}
		
		ExitApplication.getInstance().addActivity(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		filter.addAction("HuaLiaoConnectionReconnect");
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		this.registerReceiver(myReceiver, filter);
		initView();
	}
	
	/**
	 * Builds one page of CoinsSend records from a subtype 11 reply; vsjid and vsnickname are
	 * optional per record, the other fields are required.
	 */
	private void saveCoinMes(JSONObject jsonObj){
		Log.d(TAG,"saveCoinMes==");
		ArrayList<CoinsSend> page = new ArrayList<CoinsSend>();
		try{
			mForumId = jsonObj.getInt("forumid");
			mCredit = jsonObj.getInt("credit");
			JSONArray array = jsonObj.getJSONArray("relist");
			Log.d(TAG,"array.toString()==" + array.toString());
			if(array != null && array.length() > 0 ){
				for(int i = 0;i < array.length();i++){
					CoinsSend coinsSend = new CoinsSend();
					JSONObject js = array.getJSONObject(i);
					coinsSend.setNickname(js.getString("nickname"));
					coinsSend.setJid(js.getString("jid"));
					coinsSend.setCreatetime(js.getLong("comtime"));
					coinsSend.setGivecredit(js.getInt("givecredit"));
					if(js.has("vsjid"))
						coinsSend.setVsjid(js.getString("vsjid"));
					if(js.has("vsnickname"))
						coinsSend.setVsNickname(js.getString("vsnickname"));
					page.add(coinsSend);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		Log.d(TAG,"page.size==" + page.size());
		// Posted even when the page is empty so handler can stop the loading footer and disable
		// further loading.
		handler.obtainMessage(9, page).sendToTarget();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes each registration made in onCreate so the destroyed activity no longer receives
		// game events, broadcasts or service callbacks.
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		ExitApplication.getInstance().removeActivity(this);
		this.unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
		}
		mXmppFacade = null;
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	private void initView(){
		mContentLayout = findViewById(R.id.content_layout);
		mCreditText = (TextView) findViewById(R.id.credit);
		mReasonEdit = (EditText) findViewById(R.id.rewardReason);
		mCoinsEdit = (EditText) findViewById(R.id.coinEdit);
		// Falls back to resource strings the first time, before anything has been saved under
		// REASON_KEY or COIN_KEY.
		mReasonEdit.setText(mSettings.getString(REASON_KEY, getString(R.string.reward_reason_info)));
		mCoinsEdit.setText(mSettings.getString(COIN_KEY,getString(R.string.reward_coins_num)));
		mConfirmBut = (Button) findViewById(R.id.confirm_button);
		mConfirmBut.setOnClickListener(this);
		mCancelBut = (Button) findViewById(R.id.cancel_button);
		mCancelBut.setOnClickListener(this);
		mCoinsListView = (XListView) findViewById(R.id.coinsList);
		// Enabled at start; message 9 disables it once a page arrives that leaves the total off a
		// multiple of 10.
		mCoinsListView.setPullLoadEnable(true);
		mCoinsListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onLoadMore() {
				Log.d(TAG,"----mCoinsList-------onLoadMore------------");
				// With nothing loaded yet, loading more restarts from time 0, the same request
				// sent when the service connects.
				if(mCoinList == null || mCoinList.size() == 0){
					reqRewardHistroy(0);
				}else{
					// History pages are keyed by the comtime of the last held record, starting
					// from 0. A further page is requested only while the pages held are full (10
					// records each).
					if(mCoinList.size() % 10 == 0){
						long createtime = mCoinList.get(mCoinList.size() -1).getCreatetime();
						reqRewardHistroy(createtime);
					}
				}
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
		paramslayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// Content is 95% of the display width, e.g. 1080 px wide gives 1080 - 54 = 1026 px,
		// centred horizontally.
		paramslayout.width = screenWidth - screenWidth/20;
		
		mSectionNameText = (TextView) findViewById(R.id.sectionName);
		mSectionAuthorText = (TextView) findViewById(R.id.sectionauthor);
		mGridView = (GridView) findViewById(R.id.gridView);
		// Shows each admin as underlined grey text; tapping one opens that admin's personal page
		// with the "addfriend" flag set.
		if(mAdminList != null){
			mSectionNameText.setText(mSectionName);
			mSectionAuthorText.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(new BaseAdapter() {
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					return mAdminList.size();
				}
				
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// A new TextView is built on every call; convertView is not reused.
					TextView mTextView = new TextView(RewardActivity.this);
					mTextView.setText(mAdminList.get(position).getAdmin());
					mTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTextView.setTextColor(Color.GRAY);
					mTextView.setTextSize(15);
					mTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.d(TAG,"onclick");
							Intent intent = new Intent(RewardActivity.this,PersonalPageActivity.class);
							intent.putExtra("jid",mAdminList.get(position).getJid());
							intent.putExtra("addfriend", true);
							startActivity(intent);
						}
					});
					return mTextView;
				}
			});
		}
	}
	
	/**
	 * creattime is 0 for the first page, otherwise the comtime of the last record held; the reply
	 * arrives later through handleEvent subtype 11.
	 */
	private void reqRewardHistroy(long creattime){
		Log.d(TAG,"enter reqRewardHistroy time==" + creattime + "-->plateId=" + plateId);
			try {
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,this) && mXmppFacade.getGameAdapter() != null) {
					Log.d(TAG,"enter reqRewardHistroy 1111");
					mXmppFacade.getGameAdapter().reqRewardHistroy(plateId,creattime);
					Log.d(TAG,"enter reqRewardHistroy 2222");
				}else {
					PGUtil.showToast(RewardActivity.this,R.string.service_unavailable);
				}
			} catch (Exception e) {
				PGUtil.showToast(RewardActivity.this,R.string.service_unavailable);
				e.printStackTrace();
			}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.cancel_button:
			onBackPressed();
			break;
		case R.id.confirm_button:
			// Text that is not an integer leaves num at 0, and 0 is then sent; e.g. "abc" sends 0.
			int num = 0;
			try {
				String coins = mCoinsEdit.getText().toString();
				num = Integer.parseInt(coins);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Amounts above 100 are refused with a toast before any request or save; 100 itself is
			// accepted, so "150" stops here but "100" goes on.
			if(num > 100){
				PGUtil.showToast(RewardActivity.this,R.string.reward_coins_max);
				break;
			}
			Log.d(TAG,"mJid==" + mJid);
			try {
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,this) && mXmppFacade.getGameAdapter() != null) {
					mXmppFacade.getGameAdapter().reqRewardCounts(num, plateId, mJid,mReasonEdit.getText().toString());
				}else{
					PGUtil.showToast(RewardActivity.this,R.string.service_unavailable);					
				}
			} catch (Exception e) {
				PGUtil.showToast(RewardActivity.this,R.string.service_unavailable);
				e.printStackTrace();
			}finally{
				// Runs whether the request succeeded or not; it stores the parsed num rather than
				// the raw text, so "abc" is saved as "0".
				mSettings.edit().putString(COIN_KEY, String.valueOf(num)).putString(REASON_KEY, mReasonEdit.getText().toString()).commit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleEvent(GameResponse gResponse) {
		Log.d(TAG,"handleEvent" + gResponse.jsonContent.toString());
		// Only forum events are handled; other event types and other subtypes are ignored.
		if (JsonContentMgr.BUSI_TYPE_FORUM == gResponse.event) {
			try {
				JSONObject jsonObj = gResponse.jsonContent;
				switch (jsonObj.getInt("subtype")) {
				case 11:
					//版主查询版块送积分记录接口
					Log.d(TAG,"版主查询版块送积分记录接口");
					saveCoinMes(jsonObj);
					break;
				case 12://版主送积分结果
					Log.d(TAG,"版主送积分结果");
					Message ms = Message.obtain();
					ms.what = 10;
					// The server's result code travels to handler in arg1 for message 10.
					ms.arg1 = jsonObj.getInt("result");
					handler.sendMessage(ms);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				PGUtil.showToast(RewardActivity.this,R.string.network_success);
			break;
			case 9:
				// The list is created only when empty, so later pages are appended after earlier
				// ones in arrival order.
				if(mCoinList == null || mCoinList.size() == 0){
					mCoinList = new ArrayList<CoinsSend>();
				}
				mCoinList.addAll((ArrayList<CoinsSend>) msg.obj);
				mCoinsListView.stopLoadMore();
				// mCoinList is not null here, because message 9 is only sent by saveCoinMes, and the
				// list is created just above.
				Log.d(TAG,"hangdle mCoinList.size()==" + mCoinList.size()+"==%10==" + mCoinList.size() % 10);
				// A total that is not a multiple of 10 means the last page was short, so no more
				// pages exist; e.g. 23 records disables loading, 20 keeps it on.
				if(mCoinList != null && mCoinList.size() > 0 && (mCoinList.size() % 10 != 0)){
					mCoinsListView.setPullLoadEnable(false);
					mCoinsListView.removeFoot();
				}else if(mCoinList == null || mCoinList.size() == 0){

					mCoinsListView.setPullLoadEnable(false);
					mCoinsListView.removeFoot();
				}
				mCreditText.setText(mCredit + "");
				// A fresh adapter is set on each page, so the whole list is rebuilt rather than
				// notified of the change.
				mCoinsAdapter = new CoinsListAdapter();
				mCoinsListView.setAdapter(mCoinsAdapter);
				break;
			case 10:
				int results = msg.arg1;
				// Codes 1, 2 and 3 map to success, failure and over-limit toasts; any other code
				// shows nothing, but the screen closes in every case.
				if(results == 1){
					PGUtil.showToast(RewardActivity.this,R.string.operate_success);					
				}else if(results == 2){
					PGUtil.showToast(RewardActivity.this,R.string.operate_failed);					
				}else if(results == 3){
					PGUtil.showToast(RewardActivity.this,R.string.operate_out_limit);					
				}
				onBackPressed();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Renders mCoinList rows with a ViewHolder cached in each row's tag so reused rows skip
	 * findViewById.
	 */
	class CoinsListAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(RewardActivity.this);

		@Override
		public int getCount() {
			return mCoinList == null? 0: mCoinList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reward_cions_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nickname = (TextView)convertView.findViewById(R.id.nickname);
				viewHolder.from = (TextView)convertView.findViewById(R.id.from);
				viewHolder.coins = (TextView)convertView.findViewById(R.id.coins);
				viewHolder.time = (TextView)convertView.findViewById(R.id.time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.nickname.setText(mCoinList.get(position).getNickname());
			viewHolder.coins.setText(mCoinList.get(position).getGivecredit() + "");
			// comtime is formatted by PGUtil.parseTime, the same value used as the paging key.
			viewHolder.time.setText("" + PGUtil.parseTime(mCoinList.get(position).getCreatetime()));
			viewHolder.from.setText("From:" + mCoinList.get(position).getVsNickname());
			return convertView;
		}
		class ViewHolder{
			TextView nickname;
			TextView from;
			TextView coins;
			TextView time;
		}
	}
	private class HuaLiaoServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The first history page is requested only here, so the list stays empty until the
			// service is bound.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			Log.d(TAG,"onServiceConnected");
			reqRewardHistroy(0);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, requests go through the ReqUtil facade check with a null facade.
			mXmppFacade = null;
		}
	}
	
	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;
	/**
	 * An AsyncTask can run only once, so the task is started only while PENDING, and stopTask
	 * clears it so the next reconnect creates a fresh one.
	 */
	public void startTask(){
		if (mTask == null) {
			mTask = new MyTask();
		}

		if (mTask.getStatus() == AsyncTask.Status.PENDING && ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,this)) {
			mTask = mTask.execute(mXmppFacade);//重连 
		}
	}
	
	public void stopTask() {
		Log.i(TAG, "stopTask-------mTask:" + mTask);
		// Cancels a task that is pending or running; a finished task is simply dropped.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			Log.i(TAG, "----------start mTask.cancel-----------");
			mTask.cancel(true);
		}
		mTask = null;
	}
	
	private class MyTask extends LoginAsyncTask {
		MyTask() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "-------------->result:" + result);
			// A failed or null login result just discards the task; nothing else is retried here.
			if (result == null || !result) {
				stopTask();
			} else {
				// Started explicitly so the service keeps running independently of this activity's
				// binding.
				startService(SERVICE_INTENT);
				try {
					// reqOnline is sent once per process while PGUtil.isFirstReqOnline is true;
					// the flag is cleared after sending.
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,RewardActivity.this) && PGUtil.isFirstReqOnline && mXmppFacade.getGameAdapter() != null) {
						mXmppFacade.getGameAdapter().reqOnline();
						PGUtil.isFirstReqOnline = false;
					}
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade,mSettings,RewardActivity.this);
					handler.sendEmptyMessage(3);
				} catch (RemoteException e) {
					// Restores the flag so the next successful reconnect sends reqOnline again.
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				} finally {
					stopTask();
				}
			}
		}
	}
	
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action=" + action);
			// "chang.system.action" refreshes the online status through ReqUtil;
			// "HuaLiaoConnectionReconnect" starts the login task.
			if ("chang.system.action".equals(action)) {
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade,mSettings,RewardActivity.this);
			} else if ("HuaLiaoConnectionReconnect".equals(action)) {
				startTask();
			}
		}
	};
}
