/*
 * Sets up process-wide state once when the app starts: crash handling, push message callbacks,
 * default brush settings, the emoji map, screen size, storage root, default shared preferences and
 * the app version name. The results go into static fields read through static getters, so they are
 * only meaningful after onCreate has run. The class also holds the preference key strings that
 * other code uses with mSettings. It keeps an account-configured flag in step with the saved
 * username and password through a listener that is registered in onCreate and removed in
 * onTerminate. The connection and PEP flags are plain state that callers set and read.
 */
package com.ali.painting;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.pulltorefresh.base.BaseApplication;
import com.ali.painting.utils.CrashHandler;
import com.ali.painting.utils.EmojiUtil;
import com.ali.painting.utils.PGUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class HuabaApplication extends BaseApplication{
	
	/**
	 * Keys for values kept in mSettings. The string, not the constant name, is what gets saved, so
	 * changing a string leaves values saved earlier unreachable under the new key. Of these keys,
	 * this class reads only the username and password keys.
	 */
	public final static String ACCOUNT_USERNAME_KEY = "account_username";
	public final static String ACCOUNT_PASSWORD_KEY = "account_password";
	public final static String ACCOUNT_EMAIL_KEY = "account_email";
	public final static String ACCOUNT_SERVERUUID_KEY = "account_serveruuid";
	public final static String ACCOUNT_RECORD_KEY = "account_record";
	public final static String USER_NICKNAME_KEY = "user_nickname";
	public final static String USER_URL_KEY = "user_url";
	public final static String USER_SIGNATURE_KEY = "user_signature";
	public final static String USER_SEX_KEY = "user_sex";
	public final static String USER_AGE_KEY = "user_age";
	public final static String USER_AREA_KEY = "user_area";
	public final static String USE_AUTO_AWAY_KEY = "use_auto_away";
	public final static String AUTO_AWAY_MSG_KEY = "auto_away_msg";
	public final static String HIDE_GROUPS_KEY = "hide_groups";
	public final static String SHOW_OFFLINE_CONTACTS_KEY = "show_offline_contacts";
	public final static String USE_COMPACT_CHAT_UI_KEY = "use_compact_chat_ui";
	public final static String IF_LOAD_IMAGE = "if_loadimage";
	public final static String IF_FULL_SCREEN = "if_fullscreen";
	public final static String YOUYOU_KEY = "youyou";
	public final static String NOTIFICATION_SOUND_KEY = "notification_sound";
	public final static String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
	public final static String NOTIFICATION_REMIND = "notification_remind";
	public final static String SMACK_DEBUG_KEY = "smack_debug";
	public final static String STATUS_KEY = "status";
	public final static String STATUS_TEXT_KEY = "status_text";
	
	public static final String ACCOUNT_SETTING_ACTIVITY="account_setting_activity";
	public static final String PHONE_BRAND_VERSION="brand_version";
	public static final String LOGIN_USER_NAME="login_user_name";
	public static final String LOGIN_USER_PASS="login_user_pass";
	public static final String USER_HONOR_LIST="user_honor_list";
	public static final String CHAT_HISTORY_KEY="settings_chat_history_path";
	public static final String MY_POINTS="my_points";
	public static final String MY_EXPS="my_exps";
	public static final String MY_GRADE="my_grade";
	public static final String MY_NUMBER_KEY="my_number";
	public static final String MY_INVITATION_CODE_KEY="my_invitation_code";
	public static final String DELETE_OLD_FILE_DATE_KEY="delete_date";
	public static final String WRITE_ERROR="write_error";
	public static final String SCREEN_BRIGHT="screen_bright";
	
	public static final String UPGRADE_KEY="upgrade_key";
	public static final String ACCOUNT_CHANGED="account_changed";
	public static final String NO_SDCARD="no_sdard";
	public static final String NO_SPACE="no_space";
	public static final String EXIST_SDCARD="exist_sdcard";
	public static final String NOTE_WRITE_ACTIVITY="note_write_activity";
	public static final String NOTE_READ_ACTIVITY="note_read_activity";
	public static final String DRAWPAD_ACTIVITY="drawpad_activity";
	public static final String LOGIN_ACTIVITY="login_activity";
	public static final String SYNC_SP="sync_sp";
	/**插入表情的东西**/
	public static final String LOADING_BRIEF= "loading_brief";
	/**加载GIFT的东西**/
	public static final String LOADING_KEY= "loading_key";
	public static final String LOADING_KEY2= "loading_key2";
	
	public static final String THUMSWITCH = "thumbswitch";
	
	/**显示新版本更新提示框***/
	public static final String NEW_VERSION_DIALOG="new_version_dialog";
	/**设备唯一识别码key***/
	public static final String DEVICE_TOKEN_KEY="deviceToken";
	/**记录是否上传iToken***/
	public static final String UPLOAD_DEVICE_TOKEN_KEY="upLoadDeviceToken";
	/**七牛获取上传token***/
	public static final String TOKEN_QINIU="token_qiniu";
	// view界面速读
	public static final String BREAK_READ= "break_read";
	
	public static final String SOUND_EFFECTS= "sount_effects";
	//记录源生记事本是否已经同步一次
	public static final String HAVE_CHECKNATIVENOTE= "is_check_native_note";
	/**判断新手指引的key**/
	public static final String NOVICE_GUIDE= "novice_guide_flag";
	/**判断是否是从注册界面进入的key**/
	public static final String REGISTER_COME= "register_come";
	/***判断是从找回密码界面的key**/
	public static final String REGISTER_FINDPWD= "register_findpwd";
	
	
	public static final String CONNECTION_PRIORITY_KEY = "connection_priority";
	public static final String CONNECTION_RESOURCE_KEY = "connection_resource";
	public static final String FULL_JID_LOGIN_KEY = "full_jid_login";
	public static final String PROXY_PORT_KEY = "proxy_port";
	public static final String PROXY_USERNAME_KEY = "proxy_username";
	public static final String PROXY_PASSWORD_KEY = "proxy_password";
	public static final String PROXY_SERVER_KEY = "proxy_server";
	public static final String PROXY_TYPE_KEY = "proxy_type";
	public static final String PROXY_USE_KEY = "proxy_use";
	public static final String SKIN_FLAG="skin_flag";//记录当前是否使用的皮肤是动态皮肤的标志
	public static final String SIX_TIMES_KEY="six_times";//记录杰隆盒子指引点击弹出次数
	public static final String FIVE_MINUTE_KEY="five_minute";//记录杰隆盒子指引点击后手机通知栏时间判断
	public static final String ONE_DAY_PERMIT_KEY="one_day_permit";//记录杰隆盒子指引点击后本天是否再次弹出
	public static final String JIE_LONG_GUIDE_KEY="jieLongGuideKey";//记录是否允许显示杰隆盒子指引标致，允许则点击弹出窗口，不允许则取消该过程

	// mSettings
	public static SharedPreferences mSettings;
	
	private boolean mPepEnabled;
	
	/**
	 * Changed only through setConnected; nothing in this class sets it on its own.
	 */
	private boolean mIsConnected;
	/**
	 * True only when the saved username and password are both non-empty. onCreate sets it, and
	 * PreferenceListener recomputes it when either key changes.
	 */
	private boolean mIsAccountConfigured;

	/**
	 * Kept in a field so the same instance registered in onCreate can be unregistered in
	 * onTerminate. Android's shared preferences hold listeners only weakly, so this reference also
	 * keeps the listener alive.
	 */
	private final PreferenceListener mPreferenceListener = new PreferenceListener();
	
    /**
     * After onCreate, the width is the shorter display side and the height the longer one,
     * whatever the orientation at start-up.
     */
    private static int mScreenWidth;
	private static int mScreenHeight;
	private static int mOriginalWidth;//原始展开时的宽
	private static int mOriginalHeight;//原始展开时的高
	public static int getmScreenWidth() {
		return mScreenWidth;
	}

	public static int getmScreenHeight() {
		return mScreenHeight;
	}
	/**
	 * Comes from checkSD and is null when no SD path was found, so callers must check it before
	 * building file paths.
	 */
	private static String rootPath;
	public static String getRootPath() {
		return rootPath;
	}
	/**
	 * Stays empty until onCreate fills it from the package info, and stays empty if that lookup
	 * fails.
	 */
	public static String appVersion="";
	
	/**
	 * 判断网络是否连接 true 连接 false 未连接
	 */
	public static boolean mIsNetworkConnect = true;
	 @Override
	public void onCreate() {
		super.onCreate();
		// Installed first, before the SDK, brush, display and preference setup below.
		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(getApplicationContext());
		integrateUmengSDK();
		//paing的初始化
		RecordPaintInstance.getInstance().alpha = 255;
		// Alpha 255 means fully opaque. The colour is an ARGB int, so 0xFF000000 is opaque black.
		RecordPaintInstance.getInstance().size = 4;// 画笔大小
		RecordPaintInstance.getInstance().color = 0xFF000000;// 画笔颜色
		// 注册表情
		EmojiUtil.initEmojiMap();
		// The display size is read only once here; this class never updates it on a later
		// rotation.
		final WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = w.getDefaultDisplay(); 
		
		mScreenWidth = d.getWidth();
		mScreenHeight = d.getHeight(); 
		// Saved before the swap below, so these keep the size as the display reported it at
		// start-up.
		mOriginalWidth = mScreenWidth;
		mOriginalHeight = mScreenHeight;
		// 横屏时交换宽高，保证宽为较短边
		if(mScreenWidth>mScreenHeight){
		mScreenHeight=mScreenWidth;
		// Example: a 1920x1080 landscape display first gives width 1920 and height 1080. Height
		// then becomes 1920 and width becomes d.getHeight(), which is 1080.
		mScreenWidth=d.getHeight();
		}
		// Runs before mSettings is assigned, so checkSD must not rely on the preferences.
		rootPath = checkSD();
		// Initialize the library's preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Check if we have a configured account
		String login = mSettings.getString(ACCOUNT_USERNAME_KEY, "");
		String password = mSettings.getString(ACCOUNT_PASSWORD_KEY, "");
		// Example: username a with an empty password gives false; only when both are non-empty is
		// the result true.
		mIsAccountConfigured = !"".equals(login) && !"".equals(password);
		
		// Register for account change events
		mSettings.registerOnSharedPreferenceChangeListener(mPreferenceListener);
		
		appVersion = getAppVersionName(this);
	 }
	
	/**
	 * Assigned by integrateUmengSDK, which onCreate calls right after installing the crash
	 * handler.
	 */
	private PushAgent mPushAgent = null;
	
	/**
	 * 集成友盟SDK
	 */
	private void integrateUmengSDK(){
		mPushAgent = PushAgent.getInstance(this);
		// Debug mode follows BuildConfig.DEBUG, which is the constant true.
		mPushAgent.setDebugMode(BuildConfig.DEBUG);

		//自定义消息的回调方法
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posting to a Handler bound to the main looper makes the click tracking run on
				// the main thread, whichever thread delivers the message.
				new Handler(getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						//自定义消息的点击统计
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
					}
				});
			}
					
			/**
			  * 自定义通知栏样式的回调方法
			 * */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
			    // Only builder_id 1 gets the custom layout with the message title, text and both
			    // icons. Any other id falls through to the SDK's default notification.
			    switch (msg.builder_id) {
			    case 1:
			    	Notification mNotification = null;
			        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
			        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
			        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
			        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
			        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
			        builder.setContent(myNotificationView);
			        mNotification = builder.getNotification();
			        // The custom view is also assigned straight to the built Notification's
			        // contentView, so the returned object carries the custom layout.
			        mNotification.contentView = myNotificationView;
			        
			        return mNotification;
			    default:
			        //其他builder_id使用默认样式
			        return super.getNotification(context, msg);
			    }
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		/**
		  * 自定义行为的回调处理
		  * */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			// This override and the next two only call the SDK's default behaviour, so they change
			// nothing yet.
			@Override
			public void launchApp(Context context, UMessage msg) {
				super.launchApp(context, msg);
			}

			@Override
			public void openUrl(Context context, UMessage msg) {
				super.openUrl(context, msg);
			}

			@Override
			public void openActivity(Context context, UMessage msg) {
				super.openActivity(context, msg);
			}

			// Left empty, so clicking a notification whose action is custom does nothing.
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
	
	private String checkSD() {
		// Returns the SD path from BitmapCache. When there is none, it shows a toast with
		// R.string.disc and returns null.
		BitmapCache imageLoader = BitmapCache.getInstance();
		String sd = imageLoader.getSdPath();
		if (sd == null) {
			PGUtil.showToast(this, R.string.disc);
			sd = null;
		}
		return sd;
	}


	
	
	/**
	 * <p>获取app版本</p>
	 * 
	 * */
	public static String getAppVersionName(Context context) {
		// Never returns null. It gives an empty string when the package lookup throws or when
		// versionName is null or empty. The exception is swallowed, and the result is logged in
		// every case.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if(versionName==null||versionName.length()<= 0){
				versionName = "";
			}
		} catch (Exception e) {
			
		}
		Log.i("HUaliaoapplication","----------------->versionName:"+versionName);
		return versionName;
	}

	 @Override
	 public void onTerminate() {
	  super.onTerminate();
	  // Removes the same listener instance that onCreate registered.
	  mSettings.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
			Toast.makeText(this, "退出应用", Toast.LENGTH_LONG).show();
	 }
	 
	 @Override
	 public void onLowMemory() {
	  super.onLowMemory();
	 }

	/**
	 * Preference listener.
	 * User account settings changed listener implementation.
	 */
	private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// If account updated
			if (ACCOUNT_USERNAME_KEY.equals(key) || ACCOUNT_PASSWORD_KEY.equals(key)) {
				// Get the stored account
				String login = mSettings.getString(ACCOUNT_USERNAME_KEY, "");
				String password = mSettings.getString(ACCOUNT_PASSWORD_KEY, "");
				mIsAccountConfigured = !"".equals(login) && !"".equals(password);
			}
		}
	}

	public boolean isConnected() {
		return mIsConnected;
	}
	
	public void setConnected(boolean mIsConnected) {
		this.mIsConnected = mIsConnected;
	}

	public boolean isAccountConfigured() {
		return mIsAccountConfigured;
	}

	/**
	 * Plain flag with no side effects; it is false until a caller sets it.
	 */
	public void setPepEnabled(boolean enabled) {
		mPepEnabled = enabled;
	}
	
	public boolean isPepEnabled() {
		return mPepEnabled;
	}
}
