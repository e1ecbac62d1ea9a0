/*
 * Runs the email-and-password login screen and sends the credentials to a remote service to get an
 * account id. onCreate reads any "email" and "pwd" extras, then fills a two-row input list from
 * inputArray. It polls through message 2 until both rows exist, fills them, and logs in at once if
 * both values are present. Either that path or the login button builds a GET URL and passes it to
 * initData(String). Its parser and failure callback report back only through handler messages 0
 * and 1, and message 0 reads the shared email and pwd fields to save the account.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.FailtureCallback;
import com.ali.painting.http.HttpRequestUtil;
import com.ali.painting.http.ParserJson;
import com.ali.painting.http.RequestWrapper;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.EditListAdapter;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户登录
 */
public class LoginAccountActivity extends BaseActivity implements
View.OnClickListener{
	
	private static final String TAG = "LoginAccountActivity";
	private EditListAdapter editAdapter;
	private ListView mListView;
	/**
	 * Current credentials: first set from the intent, then replaced on each login click, and read
	 * by handler case 0 when saving, so they describe the latest attempt.
	 */
	private String email,pwd;
	private Button lookBtn, loginBtn, registerBtn, findPwdBtn;
	private String userEmail, userPass;
	/**
	 * Three rows of two string ids, one column per input row (account, password); passed to
	 * EditListAdapter.
	 */
	private int[][] inputArray;
	
	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread; the parser and
	 * failure callback post here instead of touching views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				int status = msg.arg1;
				// Stays empty when the response had no jid, which skips the saving branch below.
				String jid = "";
				if(msg.obj!=null){
					jid = msg.obj.toString();
				}
				Log.i(TAG,"-------------->status:"+status);
				// Only status 1 with a non-empty jid logs in; 2 and 3 show toasts; any other
				// value, such as the default 0, only dismisses the dialog below.
				if(status==1){
					Log.i(TAG,"-------------->jid:"+jid);
					if(!PGUtil.isStringNull(jid)){
						jid = PGUtil.removePrefix(jid);
						// Credentials are written both to the shared preferences and through
						// saveAccountInfo before switching to the game tab.
						SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
						editor.putString("account_email", email);
						editor.putString("account_username", jid);
						editor.putString("account_password", pwd);
						editor.commit();
						PGUtil.saveAccountInfo(email,jid,pwd);
						PGUtil.fromTab = true;
						PGUtil.activateTab(LoginAccountActivity.this, R.id.gametab);
					}
				}else if(status ==2){
					PGUtil.showToast(LoginAccountActivity.this, R.string.email_already_register);
				}else if(status ==3){
					PGUtil.showToast(LoginAccountActivity.this, R.string.email_not_register);
				}
				PGUtil.dismissProgressDialog();
				break;
			// Posted when the response is not valid JSON or the request reports a nonzero failure
			// code.
			case 1:
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(LoginAccountActivity.this, R.string.service_busy);
				break;
			case 2:
				// List rows are created after layout, so getChildAt would return null early on;
				// this re-posts itself every 200 ms until both rows exist.
				if(mListView.getChildCount() < 2){
					handler.sendEmptyMessageDelayed(2, 200);
					break;
				}
				EditText emailEdit  = (EditText) mListView.getChildAt(0).findViewById(R.id.input_content);
				EditText pwdEdit  = (EditText) mListView.getChildAt(1).findViewById(R.id.input_content);
				emailEdit.setText(email);
				pwdEdit.setText(pwd);
				// Unlike the login button, this automatic login skips the email format check.
				if(!PGUtil.isStringNull(email)&&!PGUtil.isStringNull(pwd)){
					PGUtil.showProgressDialog(LoginAccountActivity.this, handler, R.string.login_wait);
					StringBuffer buffer1 = new StringBuffer("https://s.drawing-service.example:8008/RegisterDemo1/servlet/");
					buffer1.append("GetJID?mailbox=");
					buffer1.append(PGUtil.encodeUTF8(email));
					buffer1.append("&passwd=");
					buffer1.append(PGUtil.encodeUTF8(pwd));
					initData(buffer1.toString());
				}
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	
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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in initData().
		ExitApplication.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedinstanceState ) {
		super.onCreate(savedinstanceState); 
		setContentView(R.layout.login_account);
		// Must run before initView(), which passes inputArray to the adapter.
		initData();
		initView();
	}
	
	private void initData(){
		ExitApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, so both fields may start as null.
		email = userEmail = intent.getStringExtra("email");
		pwd = userPass = intent.getStringExtra("pwd");
		
		inputArray = new int[][]{
				{R.string.space1,R.string.space1},
				{R.string.account_str,R.string.pwd_str},
				{R.string.login_account_hint,R.string.login_pwd_hint}
		};
	}
	
	private void initView(){
		editAdapter = new EditListAdapter(this, inputArray);
		mListView = (ListView) findViewById(R.id.edit_content);
		mListView.setAdapter(editAdapter);
		
		lookBtn = (Button) findViewById(R.id.look_btn);
		loginBtn = (Button) findViewById(R.id.login_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		findPwdBtn = (Button) findViewById(R.id.find_pwd_btn);
		
		lookBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		findPwdBtn.setOnClickListener(this);
		// Starts the polling in handler case 2 that fills and may submit the inputs.
		handler.sendEmptyMessageDelayed(2, 200);
	}
	
	private void initData(String url){
		// the query carries the password, so only the part before it is logged
		int queryStart = url.indexOf('?');
		Log.i(TAG, "------------>url:"+(queryStart < 0 ? url : url.substring(0, queryStart)));
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				Log.i("RegisterActivity", "----------->result:"+result);
				// An empty result posts no message at all.
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						// Defaults to 0 when the key is missing; the handler treats 0 as no known
						// outcome.
						int status = 0;
						String jid = null;
						if(obj.has("status")){
							status = obj.getInt("status");
						}
						if(obj.has("jid")){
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
				// The raw text is returned unchanged; the outcome reaches the screen only through
				// the message posted above.
				return result;
			}
		};
		
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {
			
			@Override
			public void doException(int code) {
				Log.i("RegisterActivity","----------code:"+code);
				// Code 0 is ignored; any other code shows the busy toast through message 1.
				if(code!=0){
					handler.sendEmptyMessage(1);
				}
			}
		};
		rw.fCallback = failture;
		
		// The HTTPS flag is set on HttpRequestUtil itself, before the shared instance sends the
		// request.
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.look_btn:
			Log.i("RegisterActivity","-------onClick,look_btn------");
			PGUtil.fromTab = true;
			PGUtil.activateTab(LoginAccountActivity.this, R.id.gametab);
			break;
		case R.id.register_btn:
			registerFindPwd(0);
			break;
		case R.id.find_pwd_btn:
			registerFindPwd(1);
			break;
		case R.id.login_btn:
			Log.i("RegisterActivity","-------onClick,login_btn------");
			// Row 0 holds the email and row 1 the password, matching the column order of
			// inputArray.
			EditText emailEdit  = (EditText) mListView.getChildAt(0).findViewById(R.id.input_content);
			EditText pwdEdit  = (EditText) mListView.getChildAt(1).findViewById(R.id.input_content);
			email = emailEdit.getText().toString();
			pwd = pwdEdit.getText().toString();
			if(!PGUtil.isStringNull(email)&&!PGUtil.isStringNull(pwd)){
				// The format is checked only once both fields are non-empty; a failure returns
				// before any dialog is shown.
				if(!PGUtil.checkEmail(email)){
					PGUtil.showToast(this,R.string.email_pattern_wrong);
					return;
				}
				PGUtil.showProgressDialog(LoginAccountActivity.this, handler, R.string.login_wait);
				StringBuffer buffer1 = new StringBuffer("https://s.drawing-service.example:8008/RegisterDemo1/servlet/");
				buffer1.append("GetJID?mailbox=");
				buffer1.append(PGUtil.encodeUTF8(email));
				buffer1.append("&passwd=");
				buffer1.append(PGUtil.encodeUTF8(pwd));
				initData(buffer1.toString());
			}else{
				PGUtil.showToast(this, R.string.pwd_name_email_notnull);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * type 0 opens registration and 1 opens password recovery, sent as "register_findpwd", with
	 * "register_come" fixed at 0; finish() removes this screen from the back stack.
	 */
	private void registerFindPwd(int type){
		Intent registerIntent = new Intent(LoginAccountActivity.this,RegisterFindPwdActivity.class);
		registerIntent.putExtra("register_findpwd", type);
		registerIntent.putExtra("register_come", 0);
		startActivity(registerIntent);
		finish();
	}
	
}
