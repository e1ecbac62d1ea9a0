/*
 * Runs the app's main screen and its two logins. onCreate builds the sliding menu and the square
 * and menu fragments, wires the seven buttons, and starts the HTTP register-or-login, whose
 * replies come back to mHandler. It binds the chat service at once when an account is configured,
 * or from handler message 42 once one is registered. Each service connection runs MyTask over the
 * facade; on success it starts the service, asks for presence once and sets the status. mBinded
 * and mDestroyed keep binds and unbinds paired across these paths.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.fragment.HomeFragment;
import com.ali.painting.fragment.MenuFragment;
import com.ali.painting.fragment.SquareFragment;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.SlideMenuBaseActivity;
import com.ali.painting.model.RankInfo;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面（启动界面）：HomeFragment（布局 new_huaba_login）里放 SquareFragment，MenuFragment 在滑动菜单后面。
 * 有账号时绑定并启动 HuaLiaoService 登录；每次都通过 ReqUtil 自动注册（没有账号时）或登录 HTTP。
 */
public class HuabaLogin extends SlideMenuBaseActivity implements View.OnClickListener {

	/**
	 * Binding and starting both use this explicit component, so they reach the same service.
	 */
	private final static Intent SERVICE_INTENT = new Intent();

	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}

	private MenuFragment mMenuFragment;
	private IXmppFacade mXmppFacade;
	private boolean mBinded = false;
	private boolean mDestroyed = false;
	/** Recommended forum posts of the Login reply, handed to the forum. */
	private ArrayList<RankInfo> mRecomPosts;

	private final ServiceConnection mServConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			// A new connection after a disconnect runs the XMPP login again through a fresh
			// MyTask.
			if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, HuabaLogin.this)) {
				new MyTask().execute(mXmppFacade);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}
	};

	/**
	 * 42: an account was registered; 43: the Login reply (points, recommended works and posts).
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The account now exists, so the bind skipped in onCreate happens here; the mDestroyed
			// check stops a late reply from binding after onDestroy, which would never unbind.
			case 42:
				showUserInfo();
				if (!mDestroyed) {
					bindHuaLiaoService();
				}
				break;
			case 43:
				showUserInfo();
				HashMap<String, List<RankInfo>> dataMap = (HashMap<String, List<RankInfo>>) msg.obj;
				// The list is copied into an ArrayList so it can go into a Bundle as parcelables;
				// a reply without "recomPost" keeps the earlier list, and with none the forum
				// opens without the extra.
				if (dataMap != null && dataMap.get("recomPost") != null) {
					mRecomPosts = new ArrayList<RankInfo>(dataMap.get("recomPost"));
				}
				break;
			case 200:
				PGUtil.showToast(HuabaLogin.this, R.string.service_unavailable);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.huaba_login);
		setBehindContentView(R.layout.menu_frame);
		getSlidingMenu().setBehindWidth((int) (HuabaApplication.getmScreenWidth() * 0.55));

		HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
		mMenuFragment = new MenuFragment();
		mMenuFragment.setSlidingMenu(getSlidingMenu());
		homeFragment.setMenuFragment(mMenuFragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment)
				.replace(R.id.square_frame, new SquareFragment()).commit();

		int[] buttons = { R.id.menu_btn, R.id.draw_btn, R.id.square_btn, R.id.forum_btn, R.id.friend_btn,
				R.id.picbook_btn, R.id.market_btn };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		// The HTTP request runs on every start; the bind happens here only with a stored account,
		// otherwise message 42 does it later.
		ReqUtil.autoRegisterOrLogin(this, mHandler);
		if (((HuabaApplication) getApplication()).isAccountConfigured()) {
			bindHuaLiaoService();
		}
	}

	/** A layout <fragment> is a support fragment here, not a platform one. */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	/** PGUtil.activateTab brings this screen back: show its content, not the menu. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getSlidingMenu().showContent(false);
	}

	/** The menu card shows what the profile screen changed meanwhile. */
	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// The flag holds bindService's result, so this unbinds only a bind that succeeded.
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** The menu's nickname, level and points, once its view exists. */
	private void showUserInfo() {
		// A handler reply can arrive before the menu fragment has built its view, so setUserInfo
		// waits until that view exists.
		if (mMenuFragment.getView() != null) {
			mMenuFragment.setUserInfo();
		}
	}

	private void bindHuaLiaoService() {
		if (!mBinded) {
			// A failed bind leaves mBinded false, so a later call tries again.
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			mMenuFragment.show();
			toggle();
			break;
		case R.id.draw_btn:
			Intent draw = open("NoteWriteActivity");
			draw.putExtra("frommain", true);
			startActivity(draw);
			break;
		case R.id.square_btn:
			((ScrollView) findViewById(R.id.square_scroll)).smoothScrollTo(0, 0);
			break;
		case R.id.forum_btn:
			Intent forum = open("ForumMainActivity");
			if (mRecomPosts != null) {
				Bundle extra = new Bundle();
				extra.putParcelableArrayList("list", mRecomPosts);
				forum.putExtra("extra", extra);
			}
			startActivity(forum);
			break;
		case R.id.friend_btn:
			startActivity(open("FriendList"));
			break;
		case R.id.picbook_btn:
			startActivity(open("PicBookActivity"));
			break;
		case R.id.market_btn:
			startActivity(open("HuabaMarketActivity"));
			break;
		}
	}

	/** An intent for a screen of package ui, by name. */
	private Intent open(String screen) {
		return new Intent().setClassName(this, "com.ali.painting.ui." + screen);
	}

	/**
	 * After the XMPP login, as the screens' MyTask do: starts the service, asks once for the
	 * friends' presence and shows this user online.
	 */
	private class MyTask extends LoginAsyncTask {
		@Override
		protected void onPostExecute(Boolean result) {
			// A null or false login result leaves the service unstarted and the status unchanged.
			if (result == null || !result) {
				return;
			}
			startService(SERVICE_INTENT);
			try {
				// isFirstReqOnline is static and shared with other screens, so reqOnline is sent
				// once per process; a RemoteException sets it back to true so the next login asks
				// again.
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, HuabaLogin.this)
						&& PGUtil.isFirstReqOnline && mXmppFacade.getGameAdapter() != null) {
					mXmppFacade.getGameAdapter().reqOnline();
					PGUtil.isFirstReqOnline = false;
				}
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade, HuabaApplication.mSettings, HuabaLogin.this);
			} catch (RemoteException e) {
				PGUtil.isFirstReqOnline = true;
				e.printStackTrace();
			}
		}
	}
}
