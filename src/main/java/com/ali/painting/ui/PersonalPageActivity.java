/*
 * Shows another user's profile: onCreate reads the target JID and flags from the launching Intent,
 * binds the views, then asks HttpManager for the profile, with results coming back to mHandler. A
 * message with what 30 carries a PersonalInfo that bundlePersonalInfo renders into the views and
 * saves through DBAdapter. The follow button sends follow or unfollow requests whose answer (what
 * 31) flips the follow state and fan count. The XMPP service is bound in onResume and unbound in
 * onPause, and the game callback is registered in onStart and removed in onStop. An anonymous flag
 * of 0 skips the fetch, the avatar and the notes.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.HonorAdapter;
import com.ali.painting.mode.PersonalInfo;
import com.ali.painting.service.Contact;
import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.ImageViewCatch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 个人信息页
 *
 */
public class PersonalPageActivity extends BaseActivity implements GameListener {
	
	
	private static final String TAG = "PersonalPageActivity";
	
	private TextView mPersonNickText;
	
	private TextView mPersonGrade;
	
	private TextView mPersonGenderText;
	
	private TextView mPersonAgeText;
	
	private TextView mPersonZoneText;
	
	private TextView mPersonFansText;

	private TextView mPersonSignText;
	
	private ImageViewCatch mPersonAvatarView;
	
	private ImageViewCatch mPersonStatusView;
	
	private RelativeLayout honor_relative1;
	
	private GridView honor_grid;
	
	private GridView gold_grid;
	
	private TextView add_fans_btn;
	
	private TextView mPersonalNotesBtn;
	
	
	/**
	 * Kept as a field so the handler and the anonymous listeners can show toasts and build Intents
	 * without qualifying the outer class.
	 */
	private Context context = this;
	
	private Contact mContact;
	
	private IXmppFacade mXmppFacade;
	
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	private static final Intent SERVICE_INTENT = new Intent();

	static {
		// Explicit component, so binding targets exactly this service class inside the package;
		// used by onResume.
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting",
				"com.ali.painting.HuaLiaoService"));
	}
	/**
	 * True only while a bindService call has succeeded and not yet been undone, so onPause and
	 * onServiceDisconnected unbind at most once.
	 */
	private boolean mBinded;
	private IRoster mRoster;

	private SharedPreferences mSettings;
	private String mJid;//登陆用户的JID
	private String mJID;//当前用户的JID
	private CommonDialog mIsExitDialog;

	private RelativeLayout rootRelative;
	
	private int mNum;//条目
	private boolean isAddFriend = true;
	private boolean isDrawPad = false;
	private boolean isNoteRead = false;
	private int noteId;
	private Bitmap mIconBitmap;
	
	/**
	 * Defaults to 1 when the extra is absent; only the value 0 is treated as anonymous.
	 */
	private int mAnonymous;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_page);
		
		// initData must run first: initResourceFromRef reads mAnonymous and mJID, and the views
		// must be bound before the request below, because the handler writes into them.
		initData();
		
		initResourceFromRef();
		
		if(mAnonymous != 0){
			HttpManager.getInstance().getUserInfo(mHandler, mJid, mJID);
		}else{
			mPersonNickText.setText(R.string.anno_user);
		}
	}

	private void initData() {
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		ExitApplication.getInstance().addActivity(this);
		mJid = mSettings.getString("account_username", "");
		
		Intent intent = getIntent();
		
		mJID = intent.getStringExtra("jid");
		// Drops the resource part of a full JID, e.g. "bob@host/HuaLiao" becomes "bob@host";
		// endsWith guarantees indexOf finds the suffix, so substring never gets -1.
		if(!PGUtil.isStringNull(mJID) && mJID.endsWith("/HuaLiao")){
			mJID = mJID.substring(0, mJID.indexOf("/HuaLiao"));
		}
		Log.i(TAG,"------------>mJID:"+ mJID);
		mNum = intent.getIntExtra("num", 0);
		// The addfriend, draw and noteread flags and noteid are stored here; none of them is read
		// again in this class.
		mAnonymous = intent.getIntExtra("anonymous", 1);
		isAddFriend = intent.getBooleanExtra("addfriend", true);
		isDrawPad = intent.getBooleanExtra("draw", false);
		isNoteRead = intent.getBooleanExtra("noteread", false);
		noteId = intent.getIntExtra("noteid", 0);
	}


	private void initResourceFromRef() {
		rootRelative = (RelativeLayout) findViewById(R.id.personal_page_root);
		
		mPersonNickText = (TextView) findViewById(R.id.person_nickname);
		mPersonGrade = (TextView) findViewById(R.id.person_grade);
		mPersonGenderText = (TextView) findViewById(R.id.person_gender);
		mPersonAgeText = (TextView) findViewById(R.id.person_age);
		mPersonZoneText = (TextView) findViewById(R.id.person_zone);
		mPersonFansText = (TextView) findViewById(R.id.person_fans);
		mPersonSignText = (TextView) findViewById(R.id.person_signature);
		
		mPersonAvatarView = (ImageViewCatch) findViewById(R.id.person_avatar);
		mPersonStatusView = (ImageViewCatch) findViewById(R.id.person_status);
		
		honor_relative1 = (RelativeLayout) findViewById(R.id.honor_relative1);
		honor_grid = (GridView) findViewById(R.id.honor_grid);
		gold_grid = (GridView) findViewById(R.id.gold_grid);
		
		add_fans_btn = (TextView) findViewById(R.id.add_fans_btn);
		// 23 is in dip and is converted to pixels by setCompoundDrawables below.
		setCompoundDrawables(add_fans_btn, R.drawable.ali_my_att_white, 23);

		mPersonalNotesBtn = (TextView) findViewById(R.id.btn_personal_notes);
		mPersonalNotesBtn.setOnClickListener(mListener);
		setCompoundDrawables(mPersonalNotesBtn, R.drawable.ali_my_opus_white, 23);

		if(mAnonymous != 0){
			// mUrl is the avatar URL cached in the database for this user. bundlePersonalInfo
			// compares the server URL with it, so the image is reloaded only when the URL has
			// changed.
			mUrl = DBAdapter.getInstance(this).getPersonalUrl(mJID);
			
			Bitmap iconBitmap = AsyncImageLoader.getInstance().loadDrawable(mUrl, new AsyncImageLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(Bitmap b) {
					if(b == null || b.isRecycled()){
						mPersonAvatarView.setImageResource(R.drawable.nml_avatar);
					}else{
						mPersonAvatarView.setImageBitmap(b);
					}
				}
			});
			// If loadDrawable has the bitmap at once it is shown now; otherwise the placeholder
			// stays until the callback supplies one.
			if(iconBitmap == null || iconBitmap.isRecycled()){
				mPersonAvatarView.setImageResource(R.drawable.nml_avatar);
			}else{
				mPersonAvatarView.setImageBitmap(iconBitmap);
			}
		}
	}
	
	/**
	 * Scales s dip to pixels and gives the drawable square bounds before placing it on the left.
	 * setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would not
	 * be sized.
	 */
	private void setCompoundDrawables(TextView view ,int res , int s){
		int size = PGUtil.dip2px(PersonalPageActivity.this, s);
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, size, size);
		view.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unRegisterCallback in onStop, so the callback is active only while the page
		// is visible.
		BFProviderFactory.createBFProvider().registerCallback(this);;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!mBinded){
			// bindService's return value is stored, so a failed bind is retried on the next
			// resume.
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(this.mBinded){
			unbindService(mServConn);
			this.mBinded = false;
		}
		if(mXmppFacade != null){
			mXmppFacade = null;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		BFProviderFactory.createBFProvider().unRegisterCallback(this);;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		// Touches that no view consumed reach this method; when their y falls above the root
		// layout or below its height, the page is closed, like tapping outside a dialog.
		if ( y < 0 || y > rootRelative.getHeight()) {
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 取消关注对话框
	 */
	private void showCancelAttentionDialog() {
		// 创建dialog
		mIsExitDialog = new CommonDialog(this);
		// 两个按钮的dialog 布局文件
		View layout = LayoutInflater.from(this).inflate(R.layout.two_button_dialog,
				null);
		View confirmBtn = layout.findViewById(R.id.confirm_button);
		View cancelBtn = layout.findViewById(R.id.cancel_button);
		TextView titleTV = (TextView) layout.findViewById(R.id.delete);
		titleTV.setText(R.string.suretocancel);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Action code 2 asks to cancel the follow and sends an empty nickname; the outcome
				// arrives in mHandler as message 31.
				HttpManager.getInstance().actionUser(mHandler, mJid, mJID, 2, "");
				
				mIsExitDialog.cancel();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsExitDialog.cancel();
			}
		});
		mIsExitDialog.setContentView(layout);
		mIsExitDialog.setCanceledOnTouchOutside(true);
		mIsExitDialog.setCancelable(true);
		mIsExitDialog.show();
	}
	
	
	
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Nothing is sent until info has loaded. The button's listener is attached only in
			// bundlePersonalInfo, and the current follow state decides between the confirm dialog
			// and a direct follow.
			if(viewId == add_fans_btn.getId()){
				if(info != null){
					if(info.getIsAttention() == 1){
						showCancelAttentionDialog();
					}else{
						// Action code 1 follows the user and sends the logged-in user's stored
						// nickname along.
						HttpManager.getInstance().actionUser(mHandler, mJid, mJID, 1, mSettings.getString("user_nickname", ""));
					}
				}
			}else if(viewId == mPersonalNotesBtn.getId()){
				if(mAnonymous != 0){
					showPersonalNotes();
				}else{
					PGUtil.showToast(context, R.string.anonymous_user_not_see_notes);
				}
			}
		}
	};
	
	public void showPersonalNotes() {
		// key_type 3 selects the personal notes view. The avatar is added only once the profile
		// has loaded, and the name is taken from whatever the nickname view currently shows.
		Intent intent = new Intent(context, HuabaHistroy.class);
		intent.putExtra("key_type", 3);
		intent.putExtra("key_jid", mJID);
		if(info != null){
			intent.putExtra("key_avatar", info.getUrl());
		}
		intent.putExtra("key_name", mPersonNickText.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * what 30 delivers the profile, 31 the follow or unfollow result with arg1 == 1 meaning
	 * success, and 200 reports that the service is unavailable.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30:
				if(msg.obj != null){
					info = (PersonalInfo) msg.obj;
					bundlePersonalInfo();
				}
				break;
			case 31:
				msg.obj.toString();
				int res = msg.arg1;
				if(info != null){
					// On success the state is inverted relative to what it was. For example,
					// following with 10 fans gives state 0 and 9 fans; not following with 10 gives
					// state 1 and 11 fans.
					if(res == 1){
						if(info.getIsAttention() == 1){
							PGUtil.showToast(context, R.string.cancelsuccess);
							info.setIsAttention(0);
							info.setFansNum(info.getFansNum()-1);
							mPersonFansText.setText("" + info.getFansNum());
						}else{
							PGUtil.showToast(context, R.string.attentionsuccess);
							info.setIsAttention(1);
							info.setFansNum(info.getFansNum()+1);
							mPersonFansText.setText("" + info.getFansNum());
						}
						setFans(info);
					}else{
						PGUtil.showToast(context, R.string.operate_failed);
					}
				}
				break;
			case 200:
				PGUtil.showToast(PersonalPageActivity.this,R.string.service_unavailable);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stays null until message 30 arrives; every use checks it first.
	 */
	private PersonalInfo info = null;

	private String mUrl = null;
	
	private void bundlePersonalInfo() {
		
		if(info == null){
			return ;
		}
		// Without a nickname, the local part of the JID is shown, e.g. "bob@host" gives "bob".
		// indexOf > 0 rejects an empty local part, in which case the text is left as it was.
		if(PGUtil.isStringNull(info.getNickName())){
			if(!PGUtil.isStringNull(info.getjId()) && (info.getjId().indexOf("@") > 0)){
				mPersonNickText.setText(info.getjId().substring(0, info.getjId().indexOf("@")));	
			}
		}else{
			mPersonNickText.setText(info.getNickName());
		}
		// Any gender value other than 1 is shown as girl.
		if(info.getGender() == 1){
			mPersonGenderText.setText(R.string.boy);
		}else{
			mPersonGenderText.setText(R.string.girl);
		}
		mPersonAgeText.setText(context.getString(R.string.ali_age,""+info.getAge()));
		mPersonGrade.setText(info.getGrade() +"");
		
		if(PGUtil.isStringNull(info.getZone())){
			mPersonZoneText.setText(R.string.unknown);
		}else{
			mPersonZoneText.setText(info.getZone());
		}
		mPersonFansText.setText(String.valueOf(info.getFansNum()));
		// The honour block is hidden only when both the honour string and the honour list are
		// empty.
		if(PGUtil.isStringNull(info.getHonour()) && PGUtil.isListNull(info.getHonorList())){
			honor_relative1.setVisibility(View.GONE);
		}else{
			honor_relative1.setVisibility(View.VISIBLE);
			String honorStr = info.getHonour();
			// Each '#'-separated position is a medal type and its value is a count, so "2#0#1"
			// yields typeList [0, 0, 2]. Empty, non-digit and zero entries add nothing, and the
			// isEmpty check is needed because "[0-9]*" also matches "".
			String[] str = PGUtil.isStringNull(honorStr) ? new String[0] : honorStr.split("#");
			ArrayList<Integer> typeList = new ArrayList<Integer>();
			for (int i = 0; i < str.length; i++) {
				Log.i(TAG,"------------>num:"+ str[i]);
				if(!str[i].isEmpty() && str[i].matches("[0-9]*") && Integer.parseInt(str[i]) > 0){
					int num = Integer.parseInt(str[i]);
					for (int j = 0; j < num; j++) {
						typeList.add(i);
					}
				}
			}
			gold_grid.setAdapter(new HonorAdapter(context, typeList));
			honor_grid.setAdapter(new HonorAdapter(context, info.getHonorList(), 1));
		}
		
		setFans(info);
		// Attaching the listener here keeps the follow button inert until a profile has been
		// shown.
		add_fans_btn.setOnClickListener(mListener);
		if(info.getOnOff() == 1){
			mPersonStatusView.setBackgroundResource(R.drawable.online_btn);
		}else{
			mPersonStatusView.setBackgroundResource(R.drawable.offline_btn);
		}
		if(!PGUtil.isStringNull(info.getSign())){
			mPersonSignText.setText(info.getSign());
		}else{
			mPersonSignText.setText(R.string.no_sign);
		}
		
		if(mAnonymous != 0){
			String url = info.getUrl();
			
			Log.d(TAG, "mHandler url=="+ url);
			// URLs of four characters or fewer are ignored. After a reload mUrl is updated, so
			// another delivery with the same URL does not reload.
			if(url != null && url.length() > 4 && !url.equals(mUrl)){
				Bitmap iconBitmap = AsyncImageLoader.getInstance().loadDrawable(url, new AsyncImageLoader.ImageCallBack() {
					
					@Override
					public void imageLoad(Bitmap b) {
						if(b == null || b.isRecycled()){
							mPersonAvatarView.setImageResource(R.drawable.nml_avatar);
						}else{
							mPersonAvatarView.setImageBitmap(b);
						}
					}
				});
				if(iconBitmap == null || iconBitmap.isRecycled()){
					mPersonAvatarView.setImageResource(R.drawable.nml_avatar);
				}else{
					mPersonAvatarView.setImageBitmap(iconBitmap);
				}
				mUrl = url;
			}
		}
		// Saves the fetched profile through the same DBAdapter whose getPersonalUrl supplies the
		// cached avatar URL in initResourceFromRef.
		DBAdapter.getInstance(this).insertPersonalInfo(info);
	}
	
	private void setFans(PersonalInfo info){
		// Only state 0 shows the add-follow style; any other value shows the already-following
		// style.
		if(info.getIsAttention() == 0){
			add_fans_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape));
			add_fans_btn.setText(R.string.add_attention_str);
		}else{
			add_fans_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_gray));
			add_fans_btn.setText(R.string.already_attention_str);
		}
	}
	
	private class HuaLiaoServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {

			// The facade is only stored here; the page makes no calls through it.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mXmppFacade = null;
			mRoster = null;
			// Unbinds only if still marked bound, then clears the flag so onPause does not unbind
			// again.
			if(mBinded){
				unbindService(mServConn);
			}
			mBinded = false;
		}
	};

	/**
	 * Events from the registered provider are accepted and ignored.
	 */
	@Override
	public void handleEvent(GameResponse gResponse) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in initData.
		ExitApplication.getInstance().removeActivity(this);
		if(mIconBitmap != null && ! mIconBitmap.isRecycled()){
			mIconBitmap.recycle();
			mIconBitmap = null;
		}
	}
}
