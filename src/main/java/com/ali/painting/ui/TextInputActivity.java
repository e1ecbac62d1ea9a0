/*
 * Text entry screen that returns typed text to its caller with result code 3. The extra "msg"
 * holds the raw text, and "text" holds the R.string.me prefix, the text and a newline. Confirm
 * ignores blank input, then rejects text that fails PGUtil.checkInputs, is over 140 characters, or
 * fails PGUtil.checkInput, each with its own toast. The back key in the field and touches above
 * the input layout both go through exitOpt, which finishes at once when the field is empty and
 * otherwise asks whether to abandon the edit.
 */
package com.ali.painting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

public class TextInputActivity extends BaseActivity {
	public EditText edit;
	public String mText;
	public String mMsg;
	private String TAG = "TextInputActivity";
	private RelativeLayout mBottomLayout;
	private CommonDialog toastDialog;
	/**
	 * Counts open abandon dialogs: showDialog raises it and the dialog's cancel listener lowers
	 * it, so at most one dialog is shown at a time.
	 */
	int count = 0;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 必须放在setContentView之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_text_dialog);
		mBottomLayout = (RelativeLayout) findViewById(R.id.allinputlayout);
		final View confirm = findViewById(R.id.confirm_button);
		edit = (EditText) findViewById(R.id.inputedit);

		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey runs for both key down and key up, so exitOpt can be called twice; count
				// keeps this to one dialog. Returning false leaves the event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					exitOpt();
				}
				return false;
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is ignored without any message.
				if (edit.getText().toString() != null
						&& !"".equals(edit.getText().toString().trim())) {
					String me = getResources().getString(R.string.me);
					String msg = edit.getText().toString();
					if (!PGUtil.checkInputs(msg)) {
						PGUtil.showComfirmToast(TextInputActivity.this);
					} else {
						// Counts chars: 140 is accepted and 141 shows the warning.
						if (msg.length() > 140) {
							Toast warning = Toast.makeText(
									TextInputActivity.this, R.string.most_words,
									Toast.LENGTH_LONG);
							warning.show();
						} else {
							String text = me + msg + "\n";
							if (!PGUtil.checkInput(msg)) {
								String improper_character = getResources()
										.getString(R.string.improper_character);
								Toast warning = Toast.makeText(
										TextInputActivity.this,
										improper_character, Toast.LENGTH_LONG);
								warning.show();
							} else {
								Intent it = new Intent();
								it.putExtra("text", text);
								it.putExtra("msg", msg);
								// Callers must check for result code 3 to read the extras.
								setResult(3, it);
								finish();
							}
						}
					}
				}
			}
		});
	}

	private void showDialog() {
		if (count == 0) {
			count++;
			toastDialog = new CommonDialog(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater
					.inflate(R.layout.two_button_dialog, null);
			final View confirm = contentView.findViewById(R.id.confirm_button);
			final View cancel = contentView.findViewById(R.id.cancel_button);
			final TextView delete = (TextView) contentView
					.findViewById(R.id.delete);
			delete.setText(R.string.abandon_edit);
			// 放弃
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel rather than dismiss, so the cancel listener lowers count before
					// finish.
					toastDialog.cancel();
					finish();
				}
			});
			// 取消
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toastDialog.cancel();
				}
			});
			// Also runs on back or an outside touch, so every way of closing the dialog lowers
			// count.
			toastDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					count--;
				}
			});
			toastDialog.setContentView(contentView);
			toastDialog.setCanceledOnTouchOutside(true);
			toastDialog.setCancelable(true);
			toastDialog.show();
		}
	}

	/**
	 * 确认退出及后继操作。
	 */
	private void exitOpt() {
		// PGUtil.isStringNull decides whether the field counts as empty.
		if (edit.getText() != null
				&& !PGUtil.isStringNull(edit.getText().toString())) {
			showDialog();
		} else {
			finish();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchY;
		touchY = event.getY();
		Log.d(TAG, "touchY=="+touchY);
		Log.i(TAG, "mBottomLayout.getTop()=="+mBottomLayout.getTop());
		// 点击输入区域上方时退出
		if((10f+touchY)<mBottomLayout.getTop()){
			exitOpt();
		}
		return super.onTouchEvent(event);
	}

}
