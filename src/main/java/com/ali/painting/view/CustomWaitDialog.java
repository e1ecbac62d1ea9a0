/*
 * Builds a dialog in the theme_dialog_alert style from the window_layout view on a white
 * background. It keeps the view's progress_message text view so that setMessage can change the
 * shown text at any time.
 */
package com.ali.painting.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ali.painting.R;

/**
 * A wait dialog: a spinner and a message.
 */
public class CustomWaitDialog extends Dialog {

	private final TextView mMessage;

	public CustomWaitDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		View view = LayoutInflater.from(context).inflate(R.layout.window_layout, null);
		view.setBackgroundColor(Color.WHITE);
		mMessage = (TextView) view.findViewById(R.id.progress_message);
		setContentView(view);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
