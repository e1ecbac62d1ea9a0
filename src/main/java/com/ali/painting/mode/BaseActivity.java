/*
 * Base screen that applies the saved fullscreen and brightness preferences when the window is
 * created. While in the foreground it holds a bright-screen wake lock and clears
 * RecordPaintInstance's isHome flag, which onPause sets again.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends FragmentActivity {

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		// The window features are requested before super.onCreate and before any content is set,
		// which requestWindowFeature requires.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean ifMax = settings.getBoolean("if_fullscreen", true);
		if (ifMax) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// here read the bright setting, then set the bright you need
		float defaultBright = settings.getFloat("screen_bright", 2f);
		// The default of 2 is above the valid 0–1 range, so without a saved value the window
		// brightness is left as the system sets it.
		if (defaultBright <= 1.0f) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = defaultBright;
			getWindow().setAttributes(layoutParams);
		}
		
		super.onCreate(savedinstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made on every resume and released in onPause, so each acquire is paired
		// with one release.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BaseActivity");
		mWakeLock.acquire();
		RecordPaintInstance.getInstance().isHome = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		RecordPaintInstance.getInstance().isHome = true;
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
