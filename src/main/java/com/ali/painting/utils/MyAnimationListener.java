/*
 * Shows a view and its text label when an animation starts and hides both when it ends. A handler
 * also hides them 1500 ms after the start, so they disappear at whichever comes first.
 */
package com.ali.painting.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

public class MyAnimationListener implements Animation.AnimationListener{

	private View animView;
	private TextView animText;
	
	public MyAnimationListener(View iv, TextView tv){
		animView = iv;
		animText = tv;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		animView.setVisibility(View.INVISIBLE);
		animText.setVisibility(View.INVISIBLE);
	}

	// 动画开始后延迟隐藏
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			animView.setVisibility(View.INVISIBLE);
			animText.setVisibility(View.INVISIBLE);
		}
	};
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animView.setVisibility(View.VISIBLE);
		animText.setVisibility(View.VISIBLE);
		// Clearing any pending message before posting restarts the 1500 ms timer on each start, so
		// only one delayed hide is ever queued.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1500);
	}

}
