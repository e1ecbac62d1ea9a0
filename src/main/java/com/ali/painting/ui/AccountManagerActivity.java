/*
 * Shows the account's email and nickname in a two-row list, and offers signing out or, when no
 * email is saved, registering. initData must run before initView, because the adapter rows and the
 * hidden register views depend on email, nick and isAccount. Signing out clears saved account
 * values, the database and caches, cancels notifications, stops HuaLiaoService and closes tracked
 * activities through ExitApplication before opening LoginAccountActivity. The activity joins
 * ExitApplication in initData and leaves it in onDestroy.
 */
package com.ali.painting.ui;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.HistoryRecod;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AccountManagerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Starts true; initData sets it false when no account email is saved, which keeps the register
	 * prompt visible.
	 */
	private boolean isAccount = true ;
	private LayoutInflater inflater;
	private ListView mListView;
	private Button unregisterBtn;
	private Button registerBtn;
	private TextView registerToast;
	private String email;
	private String nick ;
	/**
	 * Explicit intent naming the HuaLiaoService component, built once in the static block and
	 * passed to stopService when signing out.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	private NotificationManager mNotificationManager;
	
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.ali.painting",
				"com.ali.painting.HuaLiaoService"));
	}
	    
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(AccountManagerActivity.this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.account_manager);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		ExitApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		email = HuabaApplication.mSettings.getString("account_email",
				"");
		nick = PGUtil.getNickName(HuabaApplication.mSettings);
		if (PGUtil.isStringNull(email)) {
			isAccount = false;
			// With no saved email, the account row shows the look_str text instead of an empty
			// value.
			email = getString(R.string.look_str);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		PGUtil.updateTopBar(this, R.string.account_manager, -1, -1, 0, this);

		mListView = (ListView) findViewById(R.id.edit_content);


		// The adapter field is set when the instance is created, before onCreate, so it is ready
		// here.
		mListView.setAdapter(adapter);

		unregisterBtn = (Button) findViewById(R.id.account_manager_unregister_btn);
		unregisterBtn.setOnClickListener(this);

		registerToast = (TextView) findViewById(R.id.account_manager_toast_text);
		registerBtn = (Button) findViewById(R.id.account_manager_register_btn);
		registerBtn.setOnClickListener(this);
		
		// For a saved account the register title, content, hint and button are hidden; INVISIBLE
		// keeps their space in the layout.
		if(isAccount){
			 findViewById(R.id.account_manager_toast_title).setVisibility(View.INVISIBLE);
			 findViewById(R.id.account_manager_toast_content).setVisibility(View.INVISIBLE);
			 
			 registerToast.setVisibility(View.INVISIBLE);
			 registerBtn.setVisibility(View.INVISIBLE);
		}
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView; position 0 shows the
			// email and position 1 the nickname, matching getCount of 2.
			convertView = inflater.inflate(R.layout.account_manager_currinfo,
					null);
			TextView tv1 = (TextView) convertView
					.findViewById(R.id.account_manager_text1);
			TextView tv2 = (TextView) convertView
					.findViewById(R.id.account_manager_text2);
			if (position == 0) {
				tv1.setText(R.string.curr_account);
				tv2.setText(email);
			} else if (position == 1) {
				tv1.setText(R.string.nick_str);
				tv2.setText(nick);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return 2;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.account_manager_unregister_btn:
			// Order matters: preferences are cleared, then the database, caches, notifications and
			// service, and only then is the .bar file under the bitmap cache's SD path deleted and
			// the login screen opened.
			clearData();
			DBAdapter.getInstance(this).deleteDB(this);
			clearCacheData();
			String path = BitmapCache.getInstance().getSdPath() + "/.bar";
			File file = new File(path);
			file.delete();
			Intent startIntent = new Intent(this, LoginAccountActivity.class);
			startActivity(startIntent);
			finish();
			break;
		case R.id.account_manager_register_btn:
			Intent intent = new Intent(this, RegisterFindPwdActivity.class);
			// These extras carry the current nickname and two integer flags, 1 and 0, to
			// RegisterFindPwdActivity.
			intent.putExtra("register_come", 1);
			intent.putExtra("register_findpwd", 0);
			intent.putExtra("nick", nick);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 清除保存的帐号信息
	 */
	private void clearData() {
		// Email, password and username are set to empty strings rather than removed, while the
		// account record key is removed. Points and invitation code reset to 0 and sync_sp to 2,
		// and commit writes everything synchronously.
		SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
		editor.putString("account_email", "");
		editor.putString("account_password", "");
		editor.putString("account_username", "");
		editor.remove(HuabaApplication.ACCOUNT_RECORD_KEY);

		editor.putInt("my_points", 0);
		editor.putInt("my_invitation_code", 0);
		editor.putInt("sync_sp", 2);

		editor.commit();
	}
	/**
	 * 当前界面退出的时候，清理缓存的数据
	 */
	private void clearCacheData() {

		HistoryRecod hrc = HistoryRecod.getInstance(this);
		hrc.getMap();
		removeNotificationBeforeExit();
		BitmapCache.getInstance().clearCache();
		// Cancels the fixed ids 100 and 200 in addition to the per-contact notifications cleared
		// just before.
		mNotificationManager.cancel(100);
		mNotificationManager.cancel(200);
		stopService(SERVICE_INTENT);
		PGUtil.initConfig();
		// Runs after the service is stopped; onClick starts LoginAccountActivity only after this
		// method returns.
		ExitApplication.getInstance().exit();
	}

	/**
	 * 当前应用程序退出的时候，把所有历史通知记录全部删除
	 */
	private void removeNotificationBeforeExit() {
		// Each notification id is the hashCode of a stored jid string, and the list is emptied
		// after the loop so the next exit starts fresh.
		int size = PGUtil.notificationIdList.size();
		String jid;
		int id;
		for (int i = 0; i < size; i++) {
			jid = PGUtil.notificationIdList.get(i);
			id = jid.hashCode();
			mNotificationManager.cancel(id);
		}
		PGUtil.notificationIdList.clear();
	}

}
