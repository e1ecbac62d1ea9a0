/*
 * Shows the about screen with the app version and icons beside the contact lines. Taps open the
 * website, open ProxyActivity, toggle an info panel or go back. onCreate registers the activity
 * with ExitApplication and creates a SoundsMgr, and onDestroy closes that SoundsMgr and removes
 * the activity, so the two stay paired. onResume and onPause report the session to MobclickAgent.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView aboutVersion;// 版本信息
	private TextView mProxy;
	private TextView huabaView;
	private SoundsMgr mSoundMgr;
	private ImageView lab_haowan;
	private RelativeLayout dismiss_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_us);
		PGUtil.updateTopBar(this, R.string.about_us, -1, -1, 0, this);
		ExitApplication.getInstance().addActivity(this);
		// Must run after setContentView, because every lookup below finds views in the about_us
		// layout.
		initResourceFromRef();
		mSoundMgr = new SoundsMgr(this, (short) 3);
	}

	// 初始化控件资源
	private void initResourceFromRef() {
		dismiss_info = (RelativeLayout) findViewById(R.id.dismiss_info);
		lab_haowan = (ImageView) findViewById(R.id.lab_haowan);
		lab_haowan.setOnClickListener(this);
		aboutVersion = (TextView) findViewById(R.id.about_version);
		// The about_version string is formatted with HuabaApplication.appVersion as its argument.
		aboutVersion.setText(getString(R.string.about_version,
				HuabaApplication.appVersion));
		huabaView = (TextView) findViewById(R.id.about_huabar);

		PGUtil.setCompoundDrawables(this, 20, aboutVersion,
				R.drawable.ali_version_icon);
		PGUtil.setCompoundDrawables(this, 25,
				(TextView) findViewById(R.id.about_weixin),
				R.drawable.ali_weixin_icon);
		PGUtil.setCompoundDrawables(this, 25,
				(TextView) findViewById(R.id.about_weibo),
				R.drawable.ali_xinlang_icon);
		PGUtil.setCompoundDrawables(this, 26, huabaView,
				R.drawable.ali_huabar_logo);

		huabaView.setOnClickListener(this);

		mProxy = (TextView) findViewById(R.id.about_proxy);

		mProxy.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(AboutActivity.this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_huabar:
			// Starting ACTION_VIEW fails when no app can open the URL; the catch then shows the
			// no_brower toast instead of letting the exception escape.
			try {
				String mUrl = "http://www.painting-studio.example";
				Uri uri = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				PGUtil.showToast(this, R.string.no_brower);
				e.printStackTrace();
			}
			break;
		case R.id.about_proxy:
			Intent intent = new Intent(this, ProxyActivity.class);
			startActivity(intent);
			break;
		case R.id.lab_haowan:
			// isShown is true only if the panel and all its ancestors are visible, so a panel
			// hidden by a parent is made VISIBLE on the next tap.
			if (dismiss_info.isShown()) {
				dismiss_info.setVisibility(View.GONE);
			} else {
				dismiss_info.setVisibility(View.VISIBLE);
			}
			break;
		// The top bar's left button behaves like the system back key.
		case R.id.top_left_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundMgr.close();
		ExitApplication.getInstance().removeActivity(this);
	}
}
