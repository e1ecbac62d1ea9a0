/*
 * Shows a friend request, read from the Feedback in the "feedkey" extra, as a full-screen dialog.
 * The user accepts or rejects it through the IXmppFacade obtained by binding to the HuaLiaoService
 * component. Accept sends reqConfirmAdd with 1 and reject with 2; after a send that does not
 * throw, the feedback is marked read in the database, and the dialog closes whether the send
 * worked or not. The facade stays null until onServiceConnected runs, so a button pressed before
 * the bind completes only shows a failure toast. getFeedContent builds the same request text with
 * the sender's name coloured.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Feedback;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加好友请求对话框
 */
public class AddFriendReqActivity extends BaseActivity implements GameListener {

	private Context context = this;
	private TextView reqContent1;
	private TextView reqContent2;
	private Button reqCancelBtn;
	private Button reqConfirmBtn;
	private ImageButton reqDeleteBtn;
	private Feedback feedback;
	// 是否从系统信息页面过来
	private boolean isComeFromSystem = false;

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.add_friend_req_dialog);
		ExitApplication.getInstance().addActivity(this);
		// Registers for game events; handleEvent does nothing with them.
		BFProviderFactory.createBFProvider().registerCallback(this);
		bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		// initView dereferences this feedback, so the extra must be present.
		feedback = (Feedback) getIntent().getSerializableExtra("feedkey");
		isComeFromSystem = getIntent().getBooleanExtra("comefromsystem", false);
		initView();
	}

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

	private void initView() {
		reqContent1 = (TextView) findViewById(R.id.req_content1);
		reqContent2 = (TextView) findViewById(R.id.req_content3);
		reqCancelBtn = (Button) findViewById(R.id.req_cancel_button);
		reqConfirmBtn = (Button) findViewById(R.id.req_confirm_button);
		reqDeleteBtn = (ImageButton) findViewById(R.id.delete_btn);

		// The second line is hidden when the request carries no message text.
		if (PGUtil.isStringNull(feedback.getContent())) {
			reqContent2.setVisibility(View.INVISIBLE);
		} else {
			reqContent2.setVisibility(View.VISIBLE);
			reqContent2.setText(new StringBuilder(context.getResources()
					.getString(R.string.req_content2)).append(
					feedback.getContent()).toString());
		}
		String nickName = feedback.getNickName();
		if (PGUtil.isStringNull(nickName)) {
			// Without a nickname, the part of the jid before '@' is shown; e.g. "painter@host"
			// gives "painter".
			nickName = feedback.getJid().substring(0, feedback.getJid().indexOf("@"));
		}
		reqContent1.setText(nickName);
		reqContent1.setOnClickListener(listener);
		reqCancelBtn.setOnClickListener(listener);
		reqConfirmBtn.setOnClickListener(listener);
		reqDeleteBtn.bringToFront();
		reqDeleteBtn.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The current user's nickname is sent along with the reply.
			String mNickName = PGUtil.getNickName(prefs);
			if (id == reqCancelBtn.getId()) {
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, context)) {
					try {
						// 2 表示拒绝
						mXmppFacade.getGameAdapter().reqConfirmAdd(
								feedback.getJid(), mNickName, 2);
						// 已处理
						feedback.setIsRead(1);
						// Marking read and saving happen only if reqConfirmAdd did not throw, so a
						// failed send leaves the feedback unread.
						DBAdapter.getInstance(context).updateFeedback(feedback);
					} catch (RemoteException e) {
						PGUtil.showToast(context, R.string.operate_fail);
						e.printStackTrace();
					} catch (NullPointerException e) {
						PGUtil.showToast(context, R.string.operate_fail);
						e.printStackTrace();
					}
				} else {
					PGUtil.showToast(context, R.string.operate_fail);
				}
				// Closes after a success or a failure alike; a failure is reported only by the
				// toast.
				AddFriendReqActivity.this.finish();
			} else if (id == reqConfirmBtn.getId()) {
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, context)) {
					try {
						// 1 表示接受
						mXmppFacade.getGameAdapter().reqConfirmAdd(
								feedback.getJid(), mNickName, 1);
						// 已处理
						feedback.setIsRead(1);
						DBAdapter.getInstance(context).updateFeedback(feedback);
					} catch (RemoteException e) {
						PGUtil.showToast(context, R.string.operate_fail);
						e.printStackTrace();
					} catch (NullPointerException e) {
						PGUtil.showToast(context, R.string.operate_fail);
						e.printStackTrace();
					}
				} else {
					PGUtil.showToast(context, R.string.operate_fail);
				}
				AddFriendReqActivity.this.finish();
			} else if (id == R.id.req_content1) {
				// 跳转到个人信息页面
				Intent intent = new Intent(context, PersonalPageActivity.class);
				intent.putExtra("jid", feedback.getJid());
				intent.putExtra("addfriend", false);
				startActivity(intent);
			} else if (id == reqDeleteBtn.getId()) {
				// The system_info_toast is shown only when the dialog was not opened from the
				// system info page; back press follows the same rule.
				if (!isComeFromSystem) {
					PGUtil.showToast(context, R.string.system_info_toast);
				}
				AddFriendReqActivity.this.finish();
			}
		}
	};

	@Override
	public void handleEvent(GameResponse gResponse) {

	}

	/**
	 * Builds the nickname, then req_content1, then req_content2 and the message when there is one,
	 * and colours only the first length characters; e.g. the name "anna" colours characters 0 to
	 * 3.
	 */
	public static CharSequence getFeedContent(Context context, int color,
			Feedback feedback) {
		String nickName = feedback.getNickName();
		if (PGUtil.isStringNull(nickName)) {
			nickName = feedback.getJid().substring(0, feedback.getJid().indexOf("@"));
		}
		int length = nickName.length();
		SpannableStringBuilder buffer = new SpannableStringBuilder();
		buffer.append(nickName);
		buffer.append(context.getResources().getString(R.string.req_content1));
		if (!PGUtil.isStringNull(feedback.getContent())) {
			buffer.append(context.getResources().getString(R.string.req_content2));
			buffer.append(feedback.getContent());
		}
		buffer.setSpan(new ForegroundColorSpan(color), 0, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return buffer;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		unbindService(mServConn);
		ExitApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (!isComeFromSystem) {
			PGUtil.showToast(context, R.string.system_info_toast);
		}
		super.onBackPressed();
	}

	private IXmppFacade mXmppFacade = null;
	/**
	 * Explicit component, so the bind reaches the app's own service class directly.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting",
				"com.ali.painting.HuaLiaoService"));
	}

	ServiceConnection mServConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder as the AIDL proxy that the click handlers call.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Resetting to null sends later clicks down the failure-toast path.
			mXmppFacade = null;
		}
	};
}
