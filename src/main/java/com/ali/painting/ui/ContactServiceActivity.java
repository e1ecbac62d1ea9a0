/*
 * Lets the user post typed text to a forum thread whose ids come from the bound chat service, and
 * open that thread's history. onCreate registers this activity as a GameListener and binds the
 * service. On connect it requests the thread info, and handleEvent (subtype 7) stores normalQues,
 * postid, forumid and clientJid, then posts message 0 to show the text. Submitting starts a new
 * post when postid is 0 and otherwise replies to postid; forum replies 5 and 6 come back through
 * handleEvent and mHandler as toasts. A reconnect broadcast runs MyTask, a login task, which
 * restarts the service and re-sends online status.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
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
import org.json.JSONObject;

public class ContactServiceActivity extends BaseActivity implements
		GameListener, View.OnClickListener {
	private final static String TAG = "ContactServiceActivity";

	private Button service_commit_btn;
	private TextView service_history_btn;
	private TextView service_text;
	private EditText service_edit;

	private IXmppFacade mXmppFacade;
	private boolean mBinded;
	/**
	 * Explicit component intent, shared by bindService in onCreate and startService in MyTask.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}

	/**
	 * A single instance, so unbindService in onDestroy gets the same object that bindService was
	 * given.
	 */
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();

	/**
	 * These four are filled by handleEvent subtype 7 and read by onClick; postid 0 means no thread
	 * exists yet, so a submit creates one in forumid.
	 */
	private String normalQues;
	private int postid;
	private int forumid;
	private String clientJid;

	/**
	 * "chang.system.action" reapplies the user's status through the facade; a reconnect broadcast
	 * starts the login task.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action=" + action);
			if ("chang.system.action".equals(action)) {
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade,
						HuabaApplication.mSettings,
						ContactServiceActivity.this);
			} else if ("HuaLiaoConnectionReconnect".equals(action)) {
				startTask();
			}
		}
	};
	/**
	 * Every UI change from service replies goes through this handler. what 0 shows the fetched
	 * text; what 1 carries the submit result in arg1, where 0 means success and closes the screen.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				service_text.setText(normalQues);
				break;
			case 1:
				int result = msg.arg1;
				if (result == 0) {
					PGUtil.showToast(ContactServiceActivity.this,
							R.string.order_service_success);
					finish();
				} else {
					PGUtil.showToast(ContactServiceActivity.this,
							R.string.order_service_failed);
				}
				break;
			// Sent by sendEmptyMessage, so arg1 is always 0 here and this case always shows the
			// success toast.
			case 2:
				int res = msg.arg1;
				if (res == 0) {
					PGUtil.showToast(ContactServiceActivity.this,
							R.string.order_service_success);
				} else {
					PGUtil.showToast(ContactServiceActivity.this,
							R.string.order_service_failed);
				}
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
		setContentView(R.layout.service_contact);

		// Paired with unRegisterCallback in onDestroy; without it, no reply to
		// reqPhoneShellClientService would reach handleEvent.
		BFProviderFactory.createBFProvider().registerCallback(this);

		ExitApplication.getInstance().addActivity(this);
		initView();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		filter.addAction("HuaLiaoConnectionReconnect");
		registerReceiver(myReceiver, filter);
		// mBinded keeps the result of bindService, so onDestroy unbinds only when a bind
		// succeeded.
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mServConn,
					Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A login task still running is cancelled once the screen is no longer visible.
		stopTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		ExitApplication.getInstance().removeActivity(this);
		// 注销广播
		unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		// Dropped so no later callback uses a facade from an unbound service.
		mXmppFacade = null;
	}

	/**
	 * An AsyncTask runs only once, so it executes only while PENDING and with a non-null facade; a
	 * task already running is left alone. stopTask nulls mTask so the next call builds a fresh
	 * one.
	 */
	public void startTask() {
		if (mTask == null) {
			mTask = new MyTask();
		}
		if (mTask.getStatus() == AsyncTask.Status.PENDING
				&& ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)) {
			mTask = mTask.execute(mXmppFacade);
		}
	}

	/**
	 * Cancels with interrupt unless finished, and always clears the reference so startTask can
	 * create a new task.
	 */
	public void stopTask() {
		Log.i(TAG, "stopTask-------mTask:" + mTask);
		if (mTask != null
				&& mTask.getStatus() != AsyncTask.Status.FINISHED) {
			Log.i(TAG, "----------start mTask.cancel-----------");
			mTask.cancel(true);
		}
		mTask = null;
	}

	private void initView() {
		PGUtil.updateTopBar(this, R.string.contact_service, -1, -1, 0, this);
		service_edit = (EditText) findViewById(R.id.service_edit);
		service_commit_btn = (Button) findViewById(R.id.service_commit_btn);
		service_history_btn = (TextView) findViewById(R.id.service_history_btn);
		// Underlines the history link.
		service_history_btn.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		service_text = (TextView) findViewById(R.id.service_text);
		service_commit_btn.setOnClickListener(this);
		service_history_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.service_commit_btn:
			// The field is cleared before the checks, so the text is lost even when the input is
			// empty or the service is unavailable.
			String str = service_edit.getText().toString();
			service_edit.setText("");
			if (!PGUtil.isStringNull(str)) {

				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,
							this)
							&& mXmppFacade.getGameAdapter() != null) {
						String mNickName = PGUtil
								.getNickName(HuabaApplication.mSettings);
						String headline = getString(R.string.order_headline,
								mNickName);
						// With no thread (postid 0) a new post is opened in forumid with a
						// headline built from the nickname; otherwise the text is a reply to
						// postid addressed to clientJid.
						if (postid == 0) {
							mXmppFacade.getGameAdapter().reqNewLabel(headline,
									str, forumid, 0, null);
						} else {
							mXmppFacade.getGameAdapter().reqReplyLabel(postid,
									0, str, clientJid, mNickName, headline,
									null);
						}
					} else {
						PGUtil.showToast(this, R.string.service_unavailable);
					}
				} catch (RemoteException e) {
					PGUtil.showToast(this, R.string.service_unavailable);
					e.printStackTrace();
				}

			} else {
				PGUtil.showToast(this, R.string.order_not_null);
			}
			break;

		case R.id.service_history_btn:
			// History opens only after handleEvent has supplied a non-zero postid.
			if (postid != 0) {
				Intent i = new Intent(this, ForumActivity.class);
				i.putExtra("labeltitle", getString(R.string.order_headline,
						PGUtil.getNickName(HuabaApplication.mSettings)));
				i.putExtra("plateid", forumid);
				i.putExtra("plateName", getString(R.string.contact_service1));
				i.putExtra("labelid", postid);
				i.putExtra("isfromout", true);
				startActivity(i);
			} else {
				PGUtil.showToast(this, R.string.order_no_history);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void handleEvent(GameResponse gResponse) {
		try {
			// Only phone-shell subtype 7 and forum subtypes 5 and 6 are acted on; others are
			// ignored. A missing key throws JSONException, which is logged. If, say, "forumid" is
			// missing, normalQues and postid are already set but message 0 is never sent.
			if (JsonContentMgr.BUSI_TYPE_PHONE_SHELL == gResponse.event) {
				JSONObject jsonObj = gResponse.jsonContent;
				int subtype = jsonObj.getInt("subtype");
				switch (subtype) {
				case 7:
					normalQues = jsonObj.getString("ctext");
					postid = jsonObj.getInt("postid");
					forumid = jsonObj.getInt("forumid");
					clientJid = jsonObj.getString("jid");
					mHandler.sendEmptyMessage(0);
					break;
				}
			} else if (JsonContentMgr.BUSI_TYPE_FORUM == gResponse.event) {
				JSONObject jsonObj = gResponse.jsonContent;
				int subtype = jsonObj.getInt("subtype");
				switch (subtype) {
				case 5:
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = jsonObj.getInt("result");
					mHandler.sendMessage(msg);
					break;
				case 6:
					mHandler.sendEmptyMessage(2);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class HuaLiaoServiceConnection implements ServiceConnection {
		public HuaLiaoServiceConnection() {
		}

		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			// Wraps the binder, then asks the service for the thread info that later arrives in
			// handleEvent.
			mXmppFacade = IXmppFacade.Stub.asInterface(localBinder);
			try {
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,
						ContactServiceActivity.this)
						&& mXmppFacade.getGameAdapter() != null) {
					mXmppFacade.getGameAdapter().reqPhoneShellClientService();
				} else {
					PGUtil.showToast(ContactServiceActivity.this,
							R.string.service_unavailable);
				}
			} catch (RemoteException e) {
				PGUtil.showToast(ContactServiceActivity.this,
						R.string.service_unavailable);
				e.printStackTrace();
			}
		}

		/**
		 * mBinded stays set, because the binding remains and onDestroy must still unbind.
		 */
		public void onServiceDisconnected(ComponentName className) {
			mXmppFacade = null;
		}

	}

	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;

	/**
	 * Login task run on reconnect; only its result handling is defined here.
	 */
	private class MyTask extends LoginAsyncTask {
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "-------------->result:" + result);
			if (result != null && result) {
				startService(SERVICE_INTENT);
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,
							ContactServiceActivity.this)
							&& PGUtil.isFirstReqOnline
							&& mXmppFacade.getGameAdapter() != null) {
						mXmppFacade.getGameAdapter().reqOnline();
						PGUtil.isFirstReqOnline = false;
					}
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade,
							HuabaApplication.mSettings,
							ContactServiceActivity.this);
				} catch (RemoteException e) {
					PGUtil.showToast(ContactServiceActivity.this,
							R.string.service_unavailable);
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				} finally {
					stopTask();
				}
			} else {
				stopTask();
			}
		}
	}
}
