/*
 * Puts the activity's content inside a SlidingMenu made in onCreate, so setContentView works only
 * after super.onCreate. Back first closes an open menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for SlidingMenu's SlidingFragmentActivity: a support FragmentActivity whose content
 * view sits above a menu (setBehindContentView) in a SlidingMenu. Back closes an open menu.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
