/*
 * Shows a five-row help menu that opens the about, settings, account and feedback screens or asks
 * to confirm leaving the app. While resumed, it binds to the background service to get an
 * IXmppFacade and listens for broadcasts that change status, trigger a reconnect login or update
 * the unread badge; onPause releases both and clears the facade. A reconnect broadcast runs a
 * one-shot login task with the facade, and on success it starts the service, asks once for
 * friends' online state, sets the status and posts a success toast through the handler. From
 * creation to destruction it also receives game events, and a new-version response either stores
 * that no update dialog is needed or opens one.
 */
package com.ali.painting.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.HistoryRecod;
import com.ali.painting.mode.ListDialogAdapter;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class SystemHelp extends BaseActivity implements View.OnClickListener, GameListener {

	private static final String TAG = "SystemHelp";

	/**
	 * Explicit component intent used for binding, starting and stopping, so all three reach the
	 * same service.
	 */
	private final static Intent SERVICE_INTENT = new Intent();

	private SharedPreferences mSettings;

	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}

	private ListView systemList;
	private NotificationManager mNotificationManager;

	/**
	 * True only while a bindService call has succeeded and not been undone, so onResume never
	 * binds twice and onPause only unbinds a real binding.
	 */
	private boolean mBinded;
	private String mNewFeat;
	private String mUrl;

	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	/**
	 * Set by the connection callback and null before it connects, after it disconnects and after
	 * onPause, which is why callers check it through ReqUtil.isFacadeNotNull first.
	 */
	private IXmppFacade mXmppFacade;
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 2 is sent only by the login task after a successful reconnect.
			case 2://网路连接成功以后
				PGUtil.showToast(mContext, R.string.network_success);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts are handled only while
	 * this screen is in the foreground.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "action=" + intent.getAction());
			if ("chang.system.action".equals(intent.getAction())) {
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, mContext);
			} else if ("HuaLiaoConnectionReconnect".equals(intent.getAction())) {
				startTask();
			} else if("chang.have.comment.message".equals(intent.getAction())){
				DBAdapter db =DBAdapter.getInstance(SystemHelp.this);
				int commentNum = db.queryNewCommentNumber();
				TextView t = (TextView) findViewById(R.id.msg_num);
				// The badge shows the sum of system, comment and forum counts, e.g. 2 + 3 + 0
				// shows "5"; a total of zero hides it.
				int allNum = PGUtil.systemNum+commentNum + PGUtil.forumReplyNum;
				if (allNum > 0) {
					t.setVisibility(View.VISIBLE);
					t.setText(""+allNum);
				} else {
					t.setVisibility(View.GONE);
				}
			}else if("chang.have.forum.reply".equals(intent.getAction())){
				DBAdapter db =DBAdapter.getInstance(SystemHelp.this);
				// This branch reads the forum count fresh from the database and takes the comment
				// count from PGUtil.
				int forumNum = db.queryForumReplyNumber();
				TextView t = (TextView) findViewById(R.id.msg_num);
				int allNum = PGUtil.systemNum+ PGUtil.commentNum + forumNum;
				if (allNum > 0) {
					t.setVisibility(View.VISIBLE);
					t.setText(""+allNum);
				} else {
					t.setVisibility(View.GONE);
				}
			}

		}

	};
	private final Context mContext = this;
	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;

	/**
	 * An AsyncTask can run only once, so a task is executed only while still PENDING; if the
	 * facade is not ready it stays pending for the next reconnect broadcast, and broadcasts while
	 * it runs do nothing.
	 */
	public void startTask() {
		if(mTask == null){
			mTask = new MyTask();
		}
		if (mTask.getStatus() == AsyncTask.Status.PENDING && ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, mContext)) {
			mTask = mTask.execute(mXmppFacade);
		}
	}

	public void stopTask() {
		Log.i(TAG, "stopTask-------mTask:" + mTask);
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			Log.i(TAG, "----------start mTask.cancel-----------");
			mTask.cancel(true);
		}
		// Dropping the reference makes the next startTask build a fresh task instead of reusing a
		// finished one.
		mTask = null;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.system_help);
		initResourceFromRef();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		ExitApplication.getInstance().addActivity(this);
		// Paired with unRegisterCallback in onDestroy, so game events arrive for the whole life of
		// the activity.
		BFProviderFactory.createBFProvider().registerCallback(this);
	}

	private void initResourceFromRef() {
		PGUtil.updateTopBar(this, R.string.system_help, -1, -1, 0, this);
		systemList = (ListView) findViewById(R.id.system_list);

		// The first row holds icons and the second row holds labels. Both rows need the same five
		// entries.
		int[][] items = { { R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent },

		{ R.string.about_us, R.string.system_setting, R.string.account_manager, R.string.exit_game, R.string.device_player } };
		// Each row is 50dp high, converted to pixels for this screen's density.
		systemList.setAdapter(new ListDialogAdapter(items, PGUtil.dip2px(this, 50), getResources().getColor(R.color.dark), this));
		systemList.setOnItemClickListener(listener);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is the column index in items, so the order of the labels there must
			// match these cases.
			switch (position) {
			case 0:
				// 关于我们
				Intent intent = new Intent(SystemHelp.this, AboutActivity.class);
				startActivity(intent);
				break;
			case 1:
				// 系统设置
				intent = new Intent(SystemHelp.this, SystemSettingActivity.class);
				startActivity(intent);
				break;
			case 2:
				//账号管理
				intent = new Intent(SystemHelp.this, AccountManagerActivity.class);
				startActivity(intent);
				break;
			case 3:
				// 确认退出游戏
				try {
					// Both buttons route to this activity's onClick by their ids; if the window is
					// no longer valid, show throws BadTokenException and no dialog appears.
					mConfirmExitDialog = new CommonDialog(SystemHelp.this);
					View contentView = LayoutInflater.from(SystemHelp.this).inflate(R.layout.two_button_dialog, null);
					View confirm = contentView.findViewById(R.id.confirm_button);
					View cancel = contentView.findViewById(R.id.cancel_button);
					((TextView) contentView.findViewById(R.id.delete)).setText(R.string.confirm_exit_game);
					confirm.setOnClickListener(SystemHelp.this);
					cancel.setOnClickListener(SystemHelp.this);
					mConfirmExitDialog.setContentView(contentView);
					mConfirmExitDialog.setCancelable(true);
					mConfirmExitDialog.show();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// 意见反馈
				startActivity(new Intent(SystemHelp.this, FeedbackActivity.class));
				break;
			}
		}
	};

	private CommonDialog mConfirmExitDialog;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// a stored brightness above 1.0 means the system default is kept
		float f = mSettings.getFloat("screen_bright", 2.0F);
		// A stored 0.5 sets this window to half brightness, while the default 2.0 leaves the
		// window untouched.
		if (f <= 1.0F) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = f;
			getWindow().setAttributes(lp);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		filter.addAction("HuaLiaoConnectionReconnect");
		filter.addAction("chang.have.comment.message");
		filter.addAction("chang.have.forum.reply");
		registerReceiver(myReceiver, filter);

		if (!mBinded) {
			// bindService returns false when the service cannot be bound; the flag then stays
			// false and the next onResume tries again.
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		// An ordinary unbind does not call onServiceDisconnected, so the facade is cleared here to
		// keep a stale binder from being used.
		this.mXmppFacade = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class HuaLiaoServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in the AIDL proxy used for all remote calls.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			this.finish();
			break;
		case R.id.cancel_button:
			// These ids here come from the exit dialog's buttons; the update dialog's buttons have
			// their own listeners and never reach this method.
			mConfirmExitDialog.dismiss();
			break;
		case R.id.confirm_button:
			mConfirmExitDialog.dismiss();
			// 清空数据
			clearCacheData();
			ExitApplication.getInstance().exit();
			break;
		}
	}

	private void clearCacheData() {
		// 处理提醒
		HistoryRecod.getInstance(this).getMap();
		removeNotificationBeforeExit();
		BitmapCache.getInstance().clearCache();
		mNotificationManager.cancel(100);
		mNotificationManager.cancel(200);
		stopService(SERVICE_INTENT);
		PGUtil.initConfig();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before teardown keeps handleEvent from being called on a destroyed
		// activity.
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	private void removeNotificationBeforeExit() {
		int size = PGUtil.notificationIdList.size();
		for (int i = 0; i < size; i++) {
			String jid = PGUtil.notificationIdList.get(i);
			// The id cancelled is each stored string's hashCode, so only notifications posted
			// under those ids are removed.
			int id = jid.hashCode();
			mNotificationManager.cancel(id);
		}
		// The list is cleared so the same ids are not cancelled again.
		PGUtil.notificationIdList.clear();
	}

	@Override
	public void handleEvent(GameResponse gResponse) {
		// version check response
		if (JsonContentMgr.BUSI_TYPE_NEW_VERSION == gResponse.event) {
			try {
				mNewFeat = gResponse.jsonContent.getString("newfea");
				mUrl = gResponse.jsonContent.getString("url");
				handler.post(new Runnable() {

					@Override
					public void run() {
						// An empty feature text means the app is already current, so the update
						// prompt flag is stored as false.
						if("".equals(mNewFeat)){
							PGUtil.showToast(SystemHelp.this, R.string.newest_version);
							SharedPreferences.Editor editor = mSettings.edit();
							editor.putBoolean("new_version_dialog", false);
							editor.commit();
						} else {
							try {
								showUpdateDialog();
							} catch (WindowManager.BadTokenException e) {
								e.printStackTrace();
							}
						}
						
					}
					
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private CommonDialog mUpdateVersionDialog;
	private boolean isShowDialog = false;
	/**
	 * A dialog is built and shown only when none exists; while one is open further calls do
	 * nothing, and the dismiss listener clears the field so a later response can show a new one.
	 */
	private void showUpdateDialog() throws WindowManager.BadTokenException{
		if(mUpdateVersionDialog == null){
			mUpdateVersionDialog = new CommonDialog(this);
			
			mUpdateVersionDialog.setTitle(R.string.new_version_title);
			
			View contentView = LayoutInflater.from(SystemHelp.this).inflate(R.layout.new_version_dialog, null);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			TextView tv = (TextView) contentView.findViewById(R.id.new_version_text);
			// Removing carriage returns turns CRLF line breaks into single newlines in the text
			// view.
			tv.setText(mNewFeat.replace("\r", ""));
			View confirm = contentView.findViewById(R.id.confirm_button);
			View cancel = contentView.findViewById(R.id.cancel_button);
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mUpdateVersionDialog.dismiss();
					mSettings.edit().putBoolean("new_version_dialog", false).commit();
					Uri uri;
					Log.i(TAG, "--------->url:"+mUrl);
					try {
						// A null or empty address from the server falls back to a fixed download
						// address.
						if(PGUtil.isStringNull(mUrl)){
							mUrl = "http://download.example/app.apk";
						}
						uri = Uri.parse(mUrl);
						// With no app able to view the URI, startActivity throws and the catch
						// shows the no-browser toast.
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						PGUtil.showToast(SystemHelp.this, R.string.no_brower);
						e.printStackTrace();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mUpdateVersionDialog.dismiss();
				}
			});
			mUpdateVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field lets showUpdateDialog build a fresh dialog next time,
					// whether it was closed by a button, back or an outside touch.
					isShowDialog = false;
					mUpdateVersionDialog = null;
				}
			});
			mUpdateVersionDialog.setContentView(contentView);
			mUpdateVersionDialog.setCancelable(true);
			mUpdateVersionDialog.setCanceledOnTouchOutside(true);
			if(!mUpdateVersionDialog.isShowing()){
				mUpdateVersionDialog.show();
			}
		}
		
	}

	private class MyTask extends LoginAsyncTask { 
        MyTask() {
         
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	Log.i(TAG, "-------------->result:"+result);
            // The Boolean is checked for null first because unboxing a null result would throw.
            if (result != null && result == true) {
				mContext.startService(SERVICE_INTENT);
				try {
					// 重新请求好友在线状态
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, mContext)
							&& PGUtil.isFirstReqOnline && mXmppFacade.getGameAdapter() != null) {
						mXmppFacade.getGameAdapter().reqOnline();
						PGUtil.isFirstReqOnline = false;
					}
					
					// 切换状态为显示在线
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, mContext);
					
					handler.sendEmptyMessage(2);
				} catch (RemoteException e) {
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				} finally {
					// Runs on success or failure so the finished task is dropped and the next
					// reconnect can start a new one.
					stopTask();
				}
			}else{
				stopTask();
			}
        }
    }
}
