/*
 * Supplies a ViewPager with fragments from a list, page i being the fragment at index i, and the
 * page count being the list size.
 */
package com.ali.painting.pulltorefresh.base.pageadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of a ViewPager, one fragment each, in list order.
 */
public class HuaBarFragmentPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> mFragments;

	public HuaBarFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Stored by reference; changing the list later also needs the pager to be notified of the
		// change.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
