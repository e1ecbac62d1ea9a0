/*
 * Builds a dialog frame with a title bar and a content container, inflated from common_dialog, and
 * lets callers place their own body view in it. The title starts with the toast_str text, and both
 * title and container get a minimum width of half the screen. setContentView makes this frame the
 * window content and appends the caller's view inside the container.
 */
package com.ali.painting.mode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.utils.PGUtil;

public class CommonDialog extends Dialog {
	private static final String TAG = "CommonDialog";

	private Context mContext;
	private TextView title;
	protected LinearLayout contentLayout;
	protected View contentView;
	private LayoutInflater inflater;

	/**
	 * Only the two public constructors build the frame; this one leaves title, contentLayout and
	 * contentView unset.
	 */
	protected CommonDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		commonOperate(context);
	}

	public CommonDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		commonOperate(context);
	}

	/**
	 * Must have run before setTitle or setContentView, which use the views found here.
	 */
	private void commonOperate(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		contentView = inflater.inflate(R.layout.common_dialog, null);
		title = (TextView) contentView.findViewById(R.id.common_title);
		title.setText(R.string.toast_str);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.common_content);
		title.setMinWidth(HuabaApplication.getmScreenWidth() / 2);
		contentLayout.setMinimumWidth(HuabaApplication.getmScreenWidth() / 2);	
		
	}

	public void setHeaderViewBackGround(int color) {
		title.setBackgroundColor(color);
	}

	/**
	 * 0 hides the title but keeps its space, -1 keeps the default text, and any other value is
	 * used as a string resource id.
	 */
	@Override
	public void setTitle(int id) {

		if (id == 0) {
			title.setVisibility(TextView.INVISIBLE);

		} else if (id != -1) {

			title.setText(id);
		}
	}

	/**
	 * A string that PGUtil.isStringNull accepts hides the title; any other string replaces the
	 * text.
	 */
	public void setTitle(String titleID) {
		if (PGUtil.isStringNull(titleID)) {
			title.setVisibility(TextView.INVISIBLE);

		} else {

			title.setText(titleID);
		}
	}

	/**
	 * 将传入的视图放入对话框的内容区域
	 */
	@Override
	public void setContentView(View view ) {
	 
		// The frame, not the passed view, becomes the window content; the passed view is appended
		// after any children the container already holds.
		super.setContentView(contentView);
		contentLayout.addView(view);
		
	}

}
