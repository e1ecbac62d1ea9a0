/*
 * Shows a dialog-style screen with one button. Its message is the string resource id passed under
 * TITLEID_KEY, and confirm closes the screen.
 */
package com.ali.painting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;

public class ErrorToastActivity extends BaseActivity {
	/**
	 * Intent extra key whose int value is a string resource id.
	 */
	public static final String TITLEID_KEY = "titleid";
	
	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.common_dialog);
		LinearLayout layout = (LinearLayout) findViewById(R.id.common_content);
		TextView titleView = (TextView) findViewById(R.id.common_title);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.one_button_dialog, null);
		TextView content = (TextView)dialogView.findViewById(R.id.sd_text);
		Button confirm = (Button) dialogView.findViewById(R.id.confirm_button);
		// 0 is the default when the extra is absent; the message view is then made INVISIBLE, so
		// it still takes its space.
		final int strId = getIntent().getIntExtra(TITLEID_KEY, 0);
		if (strId == 0) {
			content.setVisibility(View.INVISIBLE);
		}else{
			content.setText(strId);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The button view is inflated without a parent and then added to the common_content
		// container.
		layout.addView(dialogView);
	}
}
