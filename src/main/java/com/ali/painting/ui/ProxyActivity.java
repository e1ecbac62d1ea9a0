package com.ali.painting.ui;

import android.os.Bundle;
import android.view.View;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.utils.PGUtil;

/**
 * The user agreement, opened from the about screen.
 */
public class ProxyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proxy_activity);
		PGUtil.updateTopBar(this, R.string.account_about_proxy, -1, -1, 0, this);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_left_btn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}
}
