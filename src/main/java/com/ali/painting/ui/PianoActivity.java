/*
 * Shows a full-screen piano of eight white and five black keys sized from the screen, and on each
 * press plays the note locally and sends a body naming that key to a chat partner. The partner's
 * jid comes from the intent; onStart binds to HuaLiaoService, the connection callback fills the
 * roster, chat manager, contact and mChat, and onStop unbinds. sendMsg reads those fields, so
 * before the service connects a press only plays locally. PianoSounds plays through the SoundPool
 * owned by SoundsMgr, which onDestroy closes.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.service.Contact;
import com.ali.painting.service.Message;
import com.ali.painting.service.aidl.IChat;
import com.ali.painting.service.aidl.IChatManager;
import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.PianoSounds;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SoundsMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PianoActivity extends BaseActivity implements
		View.OnClickListener {

	private View viewBut, white1But, white2But, white3But, white4But, white5But,
			white6But, white7But, white8But, black1But, black2But, black3But,
			black4But, black5But;
	private Button closeBut;
	private Contact mContact;// 好友
	private String jid;
	private Display display;
	private IRoster mRoster;
	private IXmppFacade mXmppFacade;
	private IChatManager mChatManager;
	private IChat mChat;
	private int screenWidth, screenHeight;
	/**
	 * Shared by all instances; the static block gives it an explicit component so bindService
	 * targets the HuaLiaoService class in this package.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	private final ServiceConnection mConn = new HuaLiaoServiceConnection();
	private PianoSounds ps;
	private SoundsMgr soundsMgr;
	
	HashMap<String,String> map;

	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting",
				"com.ali.painting.HuaLiaoService"));// 启动service
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, hence the title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置Activity全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piano_activity);
		ExitApplication.getInstance().addActivity(this);
		
		// ps borrows soundsMgr's SoundPool and volume, so both are released together in onDestroy.
		soundsMgr = new SoundsMgr(this,2);
		ps = new PianoSounds(this, soundsMgr.soundPool, soundsMgr.streamVolume);
		jid = getIntent().getStringExtra("jid");// xmpp聊天id

		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Built from the intent's data URI; once the service connects, the roster contact for jid
		// replaces it.
		mContact = new Contact(getIntent().getData());

		viewBut = findViewById(R.id.gry);
		white1But = findViewById(R.id.white1);
		white2But = findViewById(R.id.white2);
		white3But = findViewById(R.id.white3);
		white4But = findViewById(R.id.white4);
		white5But = findViewById(R.id.white5);
		white6But = findViewById(R.id.white6);
		white7But = findViewById(R.id.white7);
		white8But = findViewById(R.id.white8);

		black1But = findViewById(R.id.black1);
		black2But = findViewById(R.id.black2);
		black3But = findViewById(R.id.black3);
		black4But = findViewById(R.id.black4);
		black5But = findViewById(R.id.black5);

		closeBut = (Button) findViewById(R.id.close_piano);

		white1But.setOnClickListener(this);
		white2But.setOnClickListener(this);
		white3But.setOnClickListener(this);
		white4But.setOnClickListener(this);
		white5But.setOnClickListener(this);
		white6But.setOnClickListener(this);
		white7But.setOnClickListener(this);
		white8But.setOnClickListener(this);

		black1But.setOnClickListener(this);
		black2But.setOnClickListener(this);
		black3But.setOnClickListener(this);
		black4But.setOnClickListener(this);
		black5But.setOnClickListener(this);

		closeBut.setOnClickListener(this);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		RelativeLayout.LayoutParams viewButly = (RelativeLayout.LayoutParams) viewBut
				.getLayoutParams();
		viewButly.width = screenWidth / 4;

		// Eight white keys of screenHeight/8 add up to the full height, and the width keeps a
		// 240:96 ratio; on a 720x1280 screen that is 160 tall and 240*160/96 = 400 wide, while
		// viewBut above is 720/4 = 180 wide. Multiplying before dividing keeps integer rounding to
		// one step.
		int whitehgt = screenHeight / 8;
		int whitewid = 240 * whitehgt / 96;

		// Black keys are screenHeight/12 tall with a 140:64 width ratio; at 1280 px that is 106
		// tall and 140*106/64 = 231 wide after truncation.
		int blackhgt = screenHeight / 12;
		int blackwid = 140 * blackhgt / 64;

		RelativeLayout.LayoutParams white1Butly = (RelativeLayout.LayoutParams) white1But
				.getLayoutParams();
		white1Butly.height = whitehgt;
		white1Butly.width = whitewid;

		RelativeLayout.LayoutParams white2Butly = (RelativeLayout.LayoutParams) white2But
				.getLayoutParams();
		white2Butly.height = whitehgt;
		white2Butly.width = whitewid;

		RelativeLayout.LayoutParams white3Butly = (RelativeLayout.LayoutParams) white3But
				.getLayoutParams();
		white3Butly.height = whitehgt;
		white3Butly.width = whitewid;

		RelativeLayout.LayoutParams white4Butly = (RelativeLayout.LayoutParams) white4But
				.getLayoutParams();
		white4Butly.height = whitehgt;
		white4Butly.width = whitewid;

		RelativeLayout.LayoutParams white5Butly = (RelativeLayout.LayoutParams) white5But
				.getLayoutParams();
		white5Butly.height = whitehgt;
		white5Butly.width = whitewid;

		RelativeLayout.LayoutParams white6Butly = (RelativeLayout.LayoutParams) white6But
				.getLayoutParams();
		white6Butly.height = whitehgt;
		white6Butly.width = whitewid;

		RelativeLayout.LayoutParams white7Butly = (RelativeLayout.LayoutParams) white7But
				.getLayoutParams();
		white7Butly.height = whitehgt;
		white7Butly.width = whitewid;

		RelativeLayout.LayoutParams white8Butly = (RelativeLayout.LayoutParams) white8But
				.getLayoutParams();
		white8Butly.height = whitehgt;
		white8Butly.width = whitewid;

		RelativeLayout.LayoutParams black1Butly = (RelativeLayout.LayoutParams) black1But
				.getLayoutParams();
		black1Butly.height = blackhgt;
		black1Butly.width = blackwid;
		// Each black key's top margin is a fixed fraction of the height, some with a small pixel
		// offset; at 1280 px the five margins are 106, 266, 586, 748 and 1071.
		black1Butly.topMargin = (screenHeight + 1) / 12;

		RelativeLayout.LayoutParams black2Butly = (RelativeLayout.LayoutParams) black2But
				.getLayoutParams();
		black2Butly.height = blackhgt;
		black2Butly.width = blackwid;
		black2Butly.topMargin = 5 * screenHeight / 24;

		RelativeLayout.LayoutParams black3Butly = (RelativeLayout.LayoutParams) black3But
				.getLayoutParams();
		black3Butly.height = blackhgt;
		black3Butly.width = blackwid;
		black3Butly.topMargin = 11 * screenHeight / 24;

		RelativeLayout.LayoutParams black4Butly = (RelativeLayout.LayoutParams) black4But
				.getLayoutParams();
		black4Butly.height = blackhgt;
		black4Butly.width = blackwid;
		black4Butly.topMargin = 14 * screenHeight / 24 + 2;
		RelativeLayout.LayoutParams black5Butly = (RelativeLayout.LayoutParams) black5But
				.getLayoutParams();
		black5Butly.height = blackhgt;
		black5Butly.width = blackwid;
		black5Butly.topMargin = 20 * screenHeight / 24 + 5;

	}

	/**
	 * 绑定服务
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Binding on every start means onServiceConnected runs again after each return to the
		// foreground and refreshes the chat fields.
		bindService(SERVICE_INTENT, mConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Toast.makeText(this, "提醒：双方网络都顺畅时钢琴才好听！",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 断开服务
	 */
	protected void onStop() {
		super.onStop();
		// Pairs with the bind in onStart; the chat fields keep their last values after unbinding.
		unbindService(mConn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
		soundsMgr.close();
		ps=null;
		soundsMgr=null;
	}

	/** 后台服务连接 */
	private final class HuaLiaoServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the binder to the IXmppFacade proxy; its remote calls can throw, and the
			// catch below turns any failure into a service-unavailable toast and a log entry.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				// When ReqUtil rejects the facade, mRoster and mChatManager keep their values from
				// an earlier connection, or stay null on the first.
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,
						PianoActivity.this)) {
					mRoster = mXmppFacade.getRoster();
					mChatManager = mXmppFacade.getChatManager();
				}
				if (mRoster != null) {
					// The roster contact must be looked up before getChat, because the chat is
					// opened for whatever mContact holds at that point.
					mContact = mRoster.getContact(jid);
				}

				if (mChatManager != null) {
					mChat = mChatManager.getChat(mContact);
				}
			} catch (Exception e) {
				PGUtil.showToast(PianoActivity.this, R.string.service_unavailable);
				Log.e("PianoActivity", "ERROR", e);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Only the facade is cleared; mChat stays set.
			mXmppFacade = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Each key plays its own raw sound and sends a body ending in its key number: white keys 1
		// to 8, black keys 9 to 13.
		switch (v.getId()) {
		case R.id.close_piano:
			this.onBackPressed();
			break;
		case R.id.white1:
			sendMsg(R.raw.white1, "800000|1|1");
			break;
		case R.id.white2:
			sendMsg(R.raw.white2, "800000|1|2");
			break;
		case R.id.white3:
			sendMsg(R.raw.white3, "800000|1|3");
			break;
		case R.id.white4:
			sendMsg(R.raw.white4, "800000|1|4");
			break;
		case R.id.white5:
			sendMsg(R.raw.white5, "800000|1|5");
			break;
		case R.id.white6:
			sendMsg(R.raw.white6, "800000|1|6");
			break;
		case R.id.white7:
			sendMsg(R.raw.white7, "800000|1|7");
			break;
		case R.id.white8:
			sendMsg(R.raw.white8, "800000|1|8");
			break;
		case R.id.black1:
			sendMsg(R.raw.black1, "800000|1|9");
			break;
		case R.id.black2:
			sendMsg(R.raw.black2, "800000|1|10");
			break;
		case R.id.black3:
			sendMsg(R.raw.black3, "800000|1|11");
			break;
		case R.id.black4:
			sendMsg(R.raw.black4, "800000|1|12");
			break;
		case R.id.black5:
			sendMsg(R.raw.black5, "800000|1|13");
			break;

		}
		
	}

	/**
	 * Plays the note before sending, so the local sound is heard even if the send fails; a null
	 * contact or chat skips the send without notice, while an exception from playing or sending
	 * shows the service-unavailable toast.
	 */
	private void sendMsg(int resID, String body) {
		try {
			if (ps != null) {
				ps.play(resID, 0);
			}
			if (mContact != null) {
				Message msgToSend = new Message(mContact.getJIDWithRes(), 200);
				msgToSend.setBody(body);
				if (mChat != null) {
					mChat.sendMessage(msgToSend);
				}
			}
		} catch (Exception e) {
			PGUtil.showToast(this, R.string.service_unavailable);
		}
	}

}
