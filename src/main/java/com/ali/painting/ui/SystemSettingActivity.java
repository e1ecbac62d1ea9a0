/*
 * Settings screen that reads and writes the default SharedPreferences: four on/off switches, a
 * choice of three skins, window brightness, and clearing two cache folders together with the
 * external cache directory. onCreate builds the views through initResourceFromRef and then loads
 * the stored switch values. Each switch and the brightness bar commit their change as soon as it
 * happens. Between onResume and onPause the activity registers a receiver for
 * "chang.system.action" and binds a service; the binder is handed to ReqUtil when that broadcast
 * arrives. Cache clearing runs on the UI thread: a dialog shows the combined size, and confirming
 * deletes the folders and reports the result with a toast.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.view.SlipButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SystemSettingActivity extends BaseActivity implements
		OnClickListener {
	// 定义全局变量
	private SharedPreferences mSettings;
	/**
	 * Switches created in code and added into the matching layouts; onDestroy releases their
	 * bitmaps.
	 */
	private SlipButton mSoundBtn;
	private SlipButton mRemindBtn;
	private SlipButton mFullScreenBtn;
	private SlipButton mLoadImageBtn;
	private LinearLayout mSoundLayout;
	private LinearLayout mRemindLayout;
	private LinearLayout mFullScreenLayout;
	private LinearLayout mLoadImageLayout;
	private View mRedView, mBlueView, mGreenView;
	private ImageView redIV, blueIV, greenIV;
	private View mSettingContentLayout;
	private Button clearCameraCache, clearNoteCache;//清除缓存
	private SeekBar mBrightSeek;
	private static final String TAG = "SystemSettingActivity";

	/**
	 * Explicit component intent, used only by bindService in onResume.
	 */
	private final static Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}
	/**
	 * Set when the service connects and cleared on disconnect and in onPause, so it is null until
	 * onServiceConnected has run.
	 */
	private IXmppFacade mXmppFacade;
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	/**
	 * Holds bindService's return value, so a failed bind is retried on the next onResume and a
	 * successful one is not repeated.
	 */
	private boolean mBinded;
	private CommonDialog mProgressDialog, clearDialog;

	private class HuaLiaoServiceConnection implements ServiceConnection {
		public HuaLiaoServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}
	}

	// 定义receiver接收消息
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "action=" + intent.getAction());
			// The action is matched exactly; any other action is only logged.
			if ("chang.system.action".equals(intent.getAction())) {
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings,
						SystemSettingActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);
		PGUtil.updateTopBar(this, R.string.system_setting, -1, -1, 0, this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// 获取控件对象
		initResourceFromRef();
		ExitApplication.getInstance().addActivity(this);
		
		// Mutates the existing layout params to center the content and narrow it by one twentieth
		// of the screen, e.g. 720 px wide gives 720 - 36 = 684.
		RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams) mSettingContentLayout.getLayoutParams();
		paramslayout.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		paramslayout.width = HuabaApplication.getmScreenWidth()
				- HuabaApplication.getmScreenWidth() / 20;

		// Stores true when isGuideNeedDisplay finds any of its six guide keys still at 0.
		mSettings.edit()
				.putBoolean("novice_guide_flag", isGuideNeedDisplay())
				.commit();
		// 获取声音、提示信息、全屏、加载图片的相关设置值
		boolean sound = mSettings.getBoolean("sount_effects", true);
		// Each key defaults to true when absent, and each must match the key its switch listener
		// writes ("sount_effects" as spelled).
		mSoundBtn.setChecked(sound);
		boolean remind = mSettings.getBoolean("notification_remind", true);
		mRemindBtn.setChecked(remind);
		boolean iffullscreen = mSettings.getBoolean("if_fullscreen", true);
		mFullScreenBtn.setChecked(iffullscreen);
		boolean ifloadimage = mSettings.getBoolean("if_loadimage", true);
		mLoadImageBtn.setChecked(ifloadimage);
	}

	/**
	 * 初始化界面控件。
	 */
	private void initResourceFromRef() {
		// 声音、提示信息、全屏、加载图片的布局
		mSettingContentLayout = findViewById(R.id.system_setting_content_layout);
		mSoundLayout = (LinearLayout) findViewById(R.id.sound_slipButton);
		mRemindLayout = (LinearLayout) findViewById(R.id.notification_slipButton);
		mFullScreenLayout = (LinearLayout) findViewById(R.id.fullscreen_slipButton);
		mLoadImageLayout = (LinearLayout) findViewById(R.id.loadimage_slipButton);

		mRedView = findViewById(R.id.red_skin);
		mRedView.setOnClickListener(this);
		mBlueView = findViewById(R.id.blue_skin);
		mBlueView.setOnClickListener(this);
		mGreenView = findViewById(R.id.green_skin);
		mGreenView.setOnClickListener(this);

		redIV = (ImageView) findViewById(R.id.red_check);
		blueIV = (ImageView) findViewById(R.id.blue_check);
		greenIV = (ImageView) findViewById(R.id.green_check);

		// Must follow the three check-view lookups, because setCheckedSkin changes their
		// visibility.
		setCheckedSkin();
		// 声音、提示信息、全屏、加载图片四个按钮的监听事件
		mSoundBtn = new SlipButton(this);
		// Each toggle commits synchronously, so the value is stored before the listener returns.
		mSoundBtn.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean CheckState) {
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean("sount_effects", CheckState);
				editor.commit();
			}
		});
		mSoundLayout.addView(mSoundBtn);
		mRemindBtn = new SlipButton(this);
		mRemindBtn.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean CheckState) {
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean("notification_remind", CheckState);
				editor.commit();
			}
		});
		mRemindLayout.addView(mRemindBtn);
		mFullScreenBtn = new SlipButton(this);
		mFullScreenBtn.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean CheckState) {
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean("if_fullscreen", CheckState);
				editor.commit();
				Log.d(TAG, "CheckState==" + CheckState);
			}
		});
		mFullScreenLayout.addView(mFullScreenBtn);
		mLoadImageBtn = new SlipButton(this);
		mLoadImageBtn.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean CheckState) {
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean("if_loadimage", CheckState);
				editor.commit();
				Log.d(TAG, "CheckState==" + CheckState);
			}
		});
		mLoadImageLayout.addView(mLoadImageBtn);
		// 清除缓存
		clearCameraCache = (Button) findViewById(R.id.clear_camera_cache);
		clearCameraCache.setOnClickListener(this);
		clearNoteCache = (Button) findViewById(R.id.clear_note_cache);
		clearNoteCache.setOnClickListener(this);
		// The window's own attributes object; the seek bar changes it and applies it again on each
		// move.
		lp = getWindow().getAttributes();
		/**
		 * 设置进度条监听。
		 */
		mBrightSeek = (SeekBar) findViewById(R.id.brightseek);
		// 2.0 means no brightness is stored yet. A stored value of 0.35 puts the bar at 35. Values
		// above 1.0 other than 2.0 leave the bar at its layout default.
		float brights = mSettings.getFloat("screen_bright", 2.0f);
		// 2.0f表示尚未设置亮度，进度条置于中间
		if (brights <= 1.0f) {
			mBrightSeek.setProgress((int) (brights * 100));
		} else if (brights == 2.0f) {
			mBrightSeek.setProgress(50);
		}
		// Registered after setProgress, so the initial positioning does not write brightness back.
		mBrightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 73 gives 0.73. Progress 0 is raised to 0.01, so the window is never
				// given brightness 0.
				fBrightness = (float) progress / 100;
				if (fBrightness <= 0.01f)
					fBrightness = 0.01f;
				Log.d("BrightnessDebug", "fBrightness==" + fBrightness);
				// Affects only this window; the stored value lets the bar start at the same
				// position next time.
				lp.screenBrightness = fBrightness;
				SystemSettingActivity.this.getWindow().setAttributes(lp);
				mSettings.edit().putFloat("screen_bright",fBrightness).commit();
			}

		});
	}

	/**
	 * 处理按钮事件。
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The top-left case depends on this activity being passed as the listener to
		// PGUtil.updateTopBar.
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.red_skin://红色
			changeUI(0);
			break;
		case R.id.blue_skin://蓝色
			changeUI(1);
			break;
		case R.id.green_skin://绿色
			changeUI(2);
			break;
		case R.id.clear_camera_cache://清除拍照的缓存
			showClearCacheDialog(1);
			break;
		case R.id.clear_note_cache://清除备忘录的缓存
			showClearCacheDialog(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Writes the skin flag, redraws the top bar, then moves the check mark to the chosen color.
	 */
	private void changeUI(int skin){
		mSettings.edit().putInt("skin_flag", skin).commit();
		PGUtil.updateTopBar(this, R.string.system_setting, -1, -1, 0, this);
		setCheckedSkin();
	}
	
	/**
	 * 选择对号
	 * */
	private void setCheckedSkin() {
		// Reads from HuabaApplication.mSettings with default 1, so blue is checked when nothing is
		// stored; a value outside 0..2 leaves the check marks unchanged.
		int skin = HuabaApplication.mSettings.getInt(
				"skin_flag", 1);
		switch (skin) {
		case 0:
			redIV.setVisibility(View.VISIBLE);
			blueIV.setVisibility(View.INVISIBLE);
			greenIV.setVisibility(View.INVISIBLE);
			break;
		case 1:
			redIV.setVisibility(View.INVISIBLE);
			blueIV.setVisibility(View.VISIBLE);
			greenIV.setVisibility(View.INVISIBLE);
			break;
		case 2:
			redIV.setVisibility(View.INVISIBLE);
			blueIV.setVisibility(View.INVISIBLE);
			greenIV.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 清除缓存的弹出框
	 * @param flag 1:清除拍照缓存；其他：清除备忘录的缓存
	 */
	private void showClearCacheDialog(final int flag) {
		// A new dialog is built on each call and kept in clearDialog, so dismissDialog and
		// deleteFiles can close it.
		clearDialog = new CommonDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.clear_cache_dialog, null);
		TextView clear1 = (TextView) contentView.findViewById(R.id.clear1);
		TextView clear2 = (TextView) contentView.findViewById(R.id.clear2);
		TextView clear3 = (TextView) contentView.findViewById(R.id.clear3);
		View cancel = contentView.findViewById(R.id.clear_cancel);
		View confirm = contentView.findViewById(R.id.clear_confirm);
		if (flag == 1) {
			clear1.setText(R.string.clear_camera_str);
			clear3.setText(R.string.clear_toast2);
			// The size shown is the folder plus the external cache directory, as computed by
			// fileSize.
			clear2.setText(getString(R.string.clear_capture,
					fileSize("/huaba/common/screen/")));
			// Confirming deletes the folder; deleteFiles then closes this dialog itself.
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFiles("/huaba/common/screen/");
				}
			});
		} else {
			clear1.setText(R.string.clear_note_str);
			// The notes variant has no third line of text.
			clear3.setText("");
			clear2.setText(getString(R.string.clear_capture,
					fileSize("/huaba/common/note/")));
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFiles("/huaba/common/note/");
				}
			});
		}
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		clearDialog.setContentView(contentView);
		// The dialog can also be closed by touching outside it or pressing back, without deleting
		// anything.
		clearDialog.setCanceledOnTouchOutside(true);
		clearDialog.setCancelable(true);
		clearDialog.show();
	}
	
	/**
	 * 取消dialog显示。
	 */
	private void dismissDialog() {
		if (clearDialog != null && clearDialog.isShowing()) {
			clearDialog.dismiss();
		}
	}
	
	/**
	 * 清除缓存
	 */
	private void deleteFiles(String file){
		// Everything runs synchronously on the UI thread, so the progress dialog is shown and
		// dismissed within this one call.
		showProgressDialog(R.string.clearing);
		// With no SD path nothing is deleted and no toast appears, but both dialogs are still
		// closed.
		String path = BitmapCache.getInstance().getSdPath();
		if(path != null){
			File file2 = new File(path.concat(file));
			
			 try {
                 // The external cache directory is deleted first, and any exception there is
                 // swallowed. Its result is ignored, so the toast reflects only the folder
                 // deletion.
                 File cachefile = HuabaApplication.getNewsApplicationContext()
                 .getExternalCacheDir();
                 deleteFile(cachefile);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			// deleteFile also removes the folder itself; fileSize creates it again the next time a
			// dialog opens.
			if(deleteFile(file2)){
				PGUtil.showToast(SystemSettingActivity.this, R.string.clear_success);
			}else{
				PGUtil.showToast(SystemSettingActivity.this, R.string.clear_failed);
			}
		}
		dismissProgressDialog();
		dismissDialog();
	}
	
	/**
	 * 根据传进来的文件（夹）删除该文件或该文件夹下的内容。
	 */
	private boolean deleteFile(File file) {
		// Post-order recursion whose children's results are ignored. The return value is only the
		// final delete of the given file or directory, which fails if any child remained. Null
		// input returns false.
		boolean result = false;
		if (file != null) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				if ((files != null) && (files.length > 0)) {
					for (int i = 0; i < files.length; i++) {
						File appFile = files[i];
						deleteFile(appFile);
					}
				}
				result = file.delete();
			} else {
				result = file.delete();
			}
		}
		return result;
	}
	
	/**
	 * 显示clear cache的进度对话框。
	 * @param resId 对话框中显示内容的资源ID。
	 */
	private void showProgressDialog(int resId) {
		mProgressDialog = new CommonDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.window_layout, null);
		TextView text = (TextView) contentView.findViewById(R.id.progress_message);
		text.setText(resId);
		mProgressDialog.setContentView(contentView);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * 取消clear cache进度对话款。
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Returns "0B" when there is no SD path or when sizing throws. Missing directories are created
	 * with a single-level mkdir so that listFiles has something to list. For example, 1536 + 2048
	 * bytes gives "3KB".
	 */
	private String fileSize(String file){
		String cacheSize = "0B";
		String path = BitmapCache.getInstance().getSdPath();
		if(path != null){
			File file2 = new File(path.concat(file));
			File cachefile = HuabaApplication.getNewsApplicationContext()
                   .getExternalCacheDir();
			if (!file2.exists()) {
				file2.mkdir();
			}
			if (!cachefile.exists()) {
				cachefile.mkdir();
			}
			try {
				long size = getFileSize(file2) + getFileSize(cachefile);
				cacheSize = formatFileSize(size);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cacheSize;
	}
	
	/**
	 * 取得文件夹大小
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	
	/**
	 * 转换文件大小
	 */
	private String formatFileSize(long fileSize) {
		String fileSizeString = "";
		if (fileSize < 0) {
			fileSizeString = "0B";
		} else if (fileSize < 1024) {
			fileSizeString = fileSize + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = (fileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = (fileSize / 1048576) + "MB";
		} else {
			fileSizeString = (fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}

	@Override
	protected void onStart() {
		super.onStart();
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		// Paired with unregisterReceiver in onPause, so the receiver is live only while the
		// activity is resumed.
		registerReceiver(myReceiver, filter);

		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Undoes the onResume registration. mBinded is reset so the next onResume binds again.
		unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		mXmppFacade = null;
	};

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The switches exist from onCreate onward, so they are non-null here.
		mSoundBtn.releaseBitmap();
		mRemindBtn.releaseBitmap();
		mFullScreenBtn.releaseBitmap();
		mLoadImageBtn.releaseBitmap();
		ExitApplication.getInstance().removeActivity(this);
	}

	/**
	 * Last brightness written by the seek bar.
	 */
	private float fBrightness = 0;
	private WindowManager.LayoutParams lp;

	/**
	 * An absent key reads as 0, so a fresh install returns true.
	 */
	private boolean isGuideNeedDisplay(){
		int flag1 = mSettings.getInt("login_activity", 0);
		int flag2 = mSettings.getInt("drawpad_activity", 0);
		int flag3 = mSettings.getInt("account_setting_activity", 0);	
		int flag4 = mSettings.getInt("note_read_activity", 0);
		int flag5 = mSettings.getInt("note_write_activity", 0);
		int flag6 = mSettings.getInt("jieLongGuideKey", 0);
		if(flag1 == 0 || flag2 == 0 || flag4 == 0 || flag5 == 0 || flag3 == 0||flag6 == 0){
			return true;
		}else{
			return false;
		}
	}
}
