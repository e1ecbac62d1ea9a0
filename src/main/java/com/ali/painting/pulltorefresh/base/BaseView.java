/*
 * Base for a view controller that is not itself a View: it holds a Context, inflates a content
 * view and offers helpers for view lookup, resources, hiding the keyboard and detaching.
 * Subclasses implement init and getContentView and receive clicks and touches as listeners;
 * onTouch returns false, so touches are not consumed.
 */
package com.ali.painting.pulltorefresh.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ali.painting.pulltorefresh.base.utils.LogUtil;

public abstract class BaseView implements View.OnClickListener,View.OnTouchListener{
	public static final String TAG = "BaseView";
	
	protected Context mContext;
	protected ViewGroup rootViewGroup;
	protected View contentView;
	protected Resources mResources;
	protected final ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	
	public BaseView(Context context){
		mContext = context;
	}
	
	public abstract void init();
	public abstract View getContentView();

	/**
	 * Inflates without a parent, so the returned view is unattached; only the first inflated view
	 * becomes contentView, and later calls just return their own view.
	 */
	public View layoutInflate(int layoutResId){
		View view = LayoutInflater.from(mContext).inflate(layoutResId, null);
		if(this.contentView == null){
			this.contentView = view;
		}
		return view;
	}

	/**
	 * Searches only within contentView, so layoutInflate must have run first.
	 */
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}
	
	public String getStringRes(int strResId){
		return mResources.getString(strResId);
	}
	
	public String[] getStringArrayRes(int strResId ){
		return mResources.getStringArray(strResId);
	}
	
	public float getDimension(int id){
		return mResources.getDimension(id);
	}
	
	/**
	 * 阻止view的点击事件上传
	 */
	protected void stopClickEventBubble(View view){
		// Registering a listener that only logs makes the view clickable and handles its clicks
		// there, so they are not treated as clicks on an enclosing view.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG,"stopClickEventBubble  view id :" + v.getId());
			}
		});
	}
	
	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInputFromWindow(View v) {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		v.clearFocus();
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
	
	protected ViewGroup getParent(){
		return contentView != null ? (ViewGroup)contentView.getParent() : null;
	}
	
	public void removeContentView(){
		if(contentView != null && contentView.getParent() != null){
			ViewGroup rootView = (ViewGroup) contentView.getParent();
			rootView.removeView(contentView);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
