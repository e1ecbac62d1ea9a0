/*
 * Serves two flows, chosen by the "register_findpwd" extra: 0 builds a five-row sign-up form and 1
 * a single e-mail row for password recovery. Each form is described by inputArray and drawn by
 * EditListAdapter; onClick reads the typed values back by asking the adapter for the view at each
 * fixed row. Requests go through initData(String), which sends a URL through HttpRequestUtil and
 * turns the JSON reply into a message for handler. handler closes the progress dialog, shows the
 * result, and after a successful sign-up stores the account and switches to the game tab. Sign-up
 * passes through a confirm dialog whose RegisterOnClick builds and sends the request.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.FailtureCallback;
import com.ali.painting.http.HttpManager;
import com.ali.painting.http.HttpRequestUtil;
import com.ali.painting.http.ParserJson;
import com.ali.painting.http.RequestWrapper;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.EditListAdapter;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFindPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RegisterFindPwdActivity";
	/**
	 * 0 selects the sign-up form and 1 the password-recovery form.
	 */
	private int type = 0;
	/**
	 * Three parallel rows of string ids: required marker, label and hint; column i is form row i,
	 * and onClick relies on that order.
	 */
	private int[][] inputArray;
	private ListView mListview;
	private EditListAdapter adapter;
	private Button optBtn;
	private int titleStr;
	private String email;
	private String pwd;
	/**
	 * 0 makes the back action reopen LoginAccountActivity before finishing.
	 */
	private int fromLogin = 0;
	private String nick;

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
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.register_findpwd);
		initData();
		initView();
	}

	private void initData() {
		ExitApplication.getInstance().addActivity(this);
		nick = getIntent().getStringExtra("nick");
		type = getIntent().getIntExtra("register_findpwd", 0);
		fromLogin = getIntent().getIntExtra("register_come", 0);
		if (type == 0) {
			inputArray = new int[][] {
					{ R.string.importent, R.string.importent,
							R.string.importent, R.string.space1, R.string.space1 },
					{ R.string.account_str, R.string.pwd_str,
							R.string.repwd_str, R.string.nick_str,R.string.yaoqing_str },
					{ R.string.register_account_hint, R.string.register_pwd_hint,
							R.string.register_repwd_hint, R.string.space, R.string.space } };
			titleStr = R.string.register_str;
		} else if (type == 1) {
			inputArray = new int[][] { 
					{ R.string.importent }, 
					{ R.string.email_str },
					{ R.string.space } };
			titleStr = R.string.find_pwd_str;
		}
	}

	private void initView() {
		PGUtil.updateTopBar(this, titleStr, -1, -1, 0, this);
		adapter = new EditListAdapter(this, inputArray);
		adapter.setNick(nick);
		mListview = (ListView) findViewById(R.id.edit_content);
		mListview.setAdapter(adapter);
		optBtn = (Button) findViewById(R.id.operate_btn);
		optBtn.setOnClickListener(this);
		TextView content_toast = (TextView) findViewById(R.id.content_toast);
		if (type == 1) {
			optBtn.setText(R.string.find_pwd_str);
            content_toast.setText(R.string.find_pwd_toast);
		}
	}

	/**
	 * Message codes: 0 carries a parsed reply (arg1 status, obj jid), 1 a failure, 1000 only
	 * closes the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PGUtil.dismissProgressDialog();
				int status = msg.arg1;
				String jid = "";
				// A null obj keeps jid empty, which leads to the get_password toast on status 1.
				if (msg.obj != null) {
					jid = msg.obj + "";
				}
				Log.i(TAG, "-------------->status:"+status);
				// Status 1 with a non-empty jid saves e-mail, jid and password to the preferences
				// and through saveAccountInfo, then switches tab; statuses not listed here, such
				// as 0 or 3, only close the dialog.
				if (status == 1) {//注册成功，保存用户信息
					Log.i(TAG, "-------------->jid:"+jid);
					if (!PGUtil.isStringNull(jid)) {
						SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
						editor.putString("account_email", email);
						editor.putString("account_username", jid);
						editor.putString("account_password", pwd);
						editor.commit();
						PGUtil.saveAccountInfo(email, jid, pwd);
						PGUtil.showToast(RegisterFindPwdActivity.this, R.string.register_success);
						// fromTab is set before activateTab is called.
						PGUtil.fromTab = true;
						PGUtil.activateTab(RegisterFindPwdActivity.this, R.id.gametab);
                    }else {
    					PGUtil.showToast(RegisterFindPwdActivity.this, R.string.get_password);
					}
				}else if (status == 2) {//邮箱已经注册过
					PGUtil.showToast(RegisterFindPwdActivity.this, R.string.email_have_register);
				}else if (status == 4) {//注册次数已达上限
					PGUtil.showToast(RegisterFindPwdActivity.this, R.string.max_register_str);
				}else if (status == 5) {//邀请码不可用
					PGUtil.showToast(RegisterFindPwdActivity.this, R.string.invcode_unuse);
				}
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			case 1://服务不可用
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(RegisterFindPwdActivity.this, R.string.service_unavailable);
				break;
			}
		}

	};
	
	/**
	 * Parses the reply as JSON with optional "status" and "jid" keys; a missing status stays 0 and
	 * a missing jid stays null. An empty reply posts no message at all.
	 */
	private void initData(String url) {
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				Log.i("RegisterActivity", "----------->result:"+result);
                if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
	                	int status = 0;
	                	String jid = null;
	                	if (obj.has("status")) {
							status = obj.getInt("status");
						}
	                	if (obj.has("jid")) {
	                		jid = obj.getString("jid");
						}
	                	Message msg = Message.obtain();
	                	msg.what = 0;
	                	msg.arg1 = status;
	                	msg.obj = jid;
	                	handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {
			@Override
			public void doException(int code) {
				Log.i("RegisterActivity", "----------code:"+code);
				// A failure code of 0 is ignored; any other code posts message 1.
				if (code != 0) {
					handler.sendEmptyMessage(1);
				}
			}
		};
		rw.fCallback = failture;
		// HTTPS mode is switched on in HttpRequestUtil before the request is sent.
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	@Override
	public void onBackPressed() {
		if (fromLogin == 0) {
			Intent intent = new Intent(this, LoginAccountActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.operate_btn:
			if (type == 0) {
				// Reads input by calling getView with no recycled view; this works only while the
				// adapter returns views that hold what the user typed.
				EditText emailEdit = (EditText) adapter
						.getView(0, null, mListview).findViewById(R.id.input_content);
				EditText pwdEdit = (EditText) adapter
						.getView(1, null, mListview).findViewById(R.id.input_content);
				EditText rePwdEdit = (EditText) adapter
						.getView(2, null, mListview).findViewById(R.id.input_content);
				EditText nickEdit = (EditText) adapter
						.getView(3, null, mListview).findViewById(R.id.input_content);
				EditText yaoqingEdit = (EditText) adapter
						.getView(4, null, mListview).findViewById(R.id.input_content);
				email = emailEdit.getText().toString();
				pwd = pwdEdit.getText().toString();
				String rePwd = rePwdEdit.getText().toString();
				String nick = nickEdit.getText().toString();
				String yaoqing = yaoqingEdit.getText().toString();
				// E-mail, password and repeat are required, nickname and invite code optional;
				// checks run as match, e-mail pattern, then password rule, and the first failure
				// shows its toast and stops.
				if (!PGUtil.isStringNull(email) && !PGUtil.isStringNull(pwd)
						&& !PGUtil.isStringNull(rePwd)) {
					if (!pwd.equals(rePwd)) {
						PGUtil.showToast(this, R.string.not_same);
						return;
					}
                    if (!PGUtil.checkEmail(email)) {
						PGUtil.showToast(this, R.string.email_pattern_wrong);
						return;
					}
					if (!PGUtil.checkPwd(pwd)) {
						PGUtil.showToast(this, R.string.pwd_forbidden);
						return;
					}
					showConfirmDialog(email, pwd, nick,yaoqing);
				} else {
                    PGUtil.showToast(this, R.string.must_edit_item);
				}
			} else if (type == 1) {
				EditText emailEdit = (EditText) adapter
						.getView(0, null, mListview).findViewById(R.id.input_content);
				email = emailEdit.getText().toString();
				if (PGUtil.isStringNull(email)) {
					PGUtil.showToast(this, R.string.email_can_not_null);
					return;
				}
				if (!PGUtil.checkEmail(email)) {
					PGUtil.showToast(this, R.string.email_pattern_wrong);
					return;
				}
				// The e-mail is URL-encoded into the mailbox query value; the reply is handled
				// like a sign-up reply.
				StringBuffer buffer = new StringBuffer("https://s.painting-app.example:8008/RegisterDemo1/servlet/");
				buffer.append("FindPasswd?mailbox=");
				buffer.append(PGUtil.encodeUTF8(email));
				Log.i("RegisterFindPwdActivity", "------------->FindPasswd url:"+buffer.toString());
				initData(buffer.toString());
			}
			break;
		}
	}

	/**
	 * Shows the e-mail and password back to the user; confirm hands the values to RegisterOnClick
	 * and cancel only closes the dialog.
	 */
	private void showConfirmDialog(String email,String pwd,String nick,String yaoqing) {
		final CommonDialog dialog = new CommonDialog(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.delete);
		Button btn = (Button) view.findViewById(R.id.confirm_button);
		StringBuffer buffer = new StringBuffer(
				getString(R.string.comfirm_info_again));
		buffer.append(getString(R.string.email_str));
		buffer.append(email);
		buffer.append("\n");
		buffer.append(getString(R.string.pwd_str));
		buffer.append(pwd);
		tv.setText(buffer.toString());
		btn.setOnClickListener(new RegisterOnClick(email, pwd, nick,yaoqing));
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Holds the values captured when the dialog was built, so later edits to the form do not
	 * change what is sent.
	 */
	class RegisterOnClick implements View.OnClickListener {
		private String email;
		private String pwd;
		private String nick;
		private String yaoqing;

		private RegisterOnClick(String email, String pwd,String nick,String yaoqing) {
			this.email = email;
			this.pwd = pwd;
			this.nick = nick;
			this.yaoqing = yaoqing;
		}

		@Override
		public void onClick(View v) {
			// Opens the progress dialog with handler; handler closes it on messages 0, 1 and 1000.
			PGUtil.showProgressDialog(RegisterFindPwdActivity.this, handler,
					R.string.login_wait);
			StringBuffer buffer = new StringBuffer("https://s.painting-app.example:8008/RegisterDemo1/servlet/");
			buffer.append("RegisterSevlet?mailbox=");
			// E-mail, nickname and invite code are trimmed before encoding; the password is
			// encoded as typed.
			buffer.append(PGUtil.encodeUTF8(email.trim()));
			buffer.append("&nickname=");
			buffer.append(PGUtil.encodeUTF8(nick.trim()));
			buffer.append("&imei=");
			// A stored server id is used when present; otherwise the device id from getUUID is
			// sent.
			String uuid = PGUtil.readServeruuid();
			if (PGUtil.isStringNull(uuid)) {
				uuid = PGUtil.getUUID(RegisterFindPwdActivity.this);
			}
			buffer.append(PGUtil.encodeUTF8(uuid));
			buffer.append("&passwd=");
			buffer.append(PGUtil.encodeUTF8(pwd));
			buffer.append("&invcode=");
			buffer.append(PGUtil.encodeUTF8(yaoqing.trim()));
			buffer.append("&version=");
			buffer.append(HuabaApplication.appVersion);
			buffer.append("&device=");
			buffer.append(PGUtil.encodeUTF8(Build.MODEL));
			Log.i("RegisterFindPwdActivity", "------------->register request sent");
			// Two requests go out: the servlet URL through initData and aliRegister through
			// HttpManager, and both report to the same handler.
			initData(buffer.toString());
			HttpManager.getInstance().aliRegister(handler, PGUtil.encodeUTF8(nick.trim()),
					email, "", pwd);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the activity from ExitApplication, balancing the addActivity call in
		// initData.
		ExitApplication.getInstance().removeActivity(this);
	}
}
