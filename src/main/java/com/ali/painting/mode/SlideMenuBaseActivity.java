/*
 * A base sliding-menu activity that applies saved display preferences before the window is built.
 * It holds a screen-bright wake lock while in the foreground and sets the shared isHome flag:
 * false on resume, true on pause.
 */
package com.ali.painting.mode;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class SlideMenuBaseActivity extends SlidingFragmentActivity {
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	protected void onStart() {
		super.onStart();
	}

	public void onCreate(Bundle savedinstanceState) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean iffull = settings.getBoolean("if_fullscreen", true);
		// The title bar is removed in both branches; fullscreen is added only when the preference
		// is true, which is the default.
		if (iffull == true) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The default 2.0 is above 1.0, so brightness is changed only when a value from 0 to 1 was
		// saved.
		float f = settings.getFloat("screen_bright", 2.0f);
		if (f <= 1.0f) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = f;
			getWindow().setAttributes(lp);
		}
		// Window features are requested before super.onCreate and before any content is added, as
		// the platform requires.
		super.onCreate(savedinstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPowerManager=(PowerManager)this.getSystemService(this.POWER_SERVICE);
		// A new lock is acquired on each resume and released in onPause, so each acquire is paired
		// with one release.
		mWakeLock=mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BaseActivity");
		mWakeLock.acquire();
		RecordPaintInstance.getInstance().isHome=false;
	};

	@Override
	protected void onPause() {
		super.onPause();
		RecordPaintInstance.getInstance().isHome=true;
		if(mWakeLock !=null)
	    mWakeLock.release();
		
	};

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
