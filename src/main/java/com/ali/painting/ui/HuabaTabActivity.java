/*
 * Tab host screen: it registers with ExitApplication, sets PGUtil.fromTab, and asks PGUtil to
 * activate the tab with id gametab. onDestroy removes it from the exit registry.
 */
package com.ali.painting.ui;

import android.os.Bundle;
import android.util.Log;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.utils.PGUtil;

/**
 * Tab主界面Activity
 */

public class HuabaTabActivity extends BaseActivity {
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i("HuabaTabActivity", "-------onCreate-------");
        ExitApplication.getInstance().addActivity(this);
        PGUtil.fromTab = true;
        PGUtil.activateTab(this, R.id.gametab);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}
    
}
