/*
 * Shows the user's invitation code, offers a recommend/share action, and searches for users by a
 * typed key so a result can be opened or added. A search goes from sendReq to the bound service's
 * game adapter. Replies arrive in handleEvent through the registered callback, where they are
 * parsed into Friend objects. They are then handed to the main-thread handler, which replaces
 * mFriendsList and refreshes SearchListAdapter. The invitation code is cached in shared
 * preferences and requested from the service on connect only while the cached value is 0. The
 * service is bound from onResume to onPause, and the callback is registered from onStart to
 * onStop.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Friend;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SoundsMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGuideActivity extends BaseActivity implements View.OnClickListener, GameListener, AdapterView.OnItemClickListener {

	private static final String TAG = "FriendGuideActivity";
	private Context mContext = this;
	private View mGuideContentLayout;
	private View mRecommendFriendView;
	private EditText mSearchEdit;
	private View mSearchBut;
	private IXmppFacade mXmppFacade;
	/**
	 * True only while a bindService call has succeeded, so onPause unbinds only then and onResume
	 * never binds twice.
	 */
	private boolean mBinded;
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	private SharedPreferences mSettings;
	/**
	 * 0 means no code is known yet; both the code label and the service connection test for this
	 * value.
	 */
	private int mInvitationCode;
	private TextView mInvitationCodeText;
	private TextView mNoResultTxtView;
	private ListView mSearchListView;
	/**
	 * Last key searched for, read again when results arrive (to order them) and when adding a
	 * friend (to decide whether it is an invitation code).
	 */
	private String mCurrentkey;
	/**
	 * Null until the first search result; replaced as a whole only by handler message 2, never
	 * edited in place.
	 */
	private ArrayList<Friend> mFriendsList = null;
	private static final Intent SERVICE_INTENT = new Intent();
	private SearchListAdapter mSearchListAdapter;
	private int screenWidth = 0;
	private SoundsMgr mSoundsMgr;
	private boolean mIsFromLogin;
	Intent intent;
	static {
		// Explicit component so the bind always targets that one service class.
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_guide);
		PGUtil.updateTopBar(this, R.string.friend_nick_name_edit, 0, -1, 0, this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mSoundsMgr  = new SoundsMgr(this, 1);
		initFromSharePreference();
		initResourceFromRef();
		ExitApplication.getInstance().addActivity(this);
		WindowManager wm = this.getWindowManager();
		mIsFromLogin = getIntent().getBooleanExtra("fromLogin", false);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		ViewGroup.LayoutParams paramslayout = mGuideContentLayout.getLayoutParams();
		// Leaves a margin of one twentieth of the screen, e.g. a 480-pixel screen gives 480 - 24 =
		// 456 pixels.
		paramslayout.width = screenWidth - screenWidth /20;
		this.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private void initFromSharePreference() {
		// Falls back to 0 when nothing is stored, which the rest of the activity treats as no code
		// yet.
		mInvitationCode = mSettings.getInt("my_invitation_code", 0);
	}

	private void initResourceFromRef() {
		mGuideContentLayout = findViewById(R.id.guide_content_layout);
		mRecommendFriendView = findViewById(R.id.recommend_friend);
		mRecommendFriendView.setOnClickListener(this);
		mInvitationCodeText = (TextView) findViewById(R.id.my_invitation_code_text);
		// With no code known, the label keeps its layout text until handleEvent delivers one.
		if (mInvitationCode != 0) {
			mInvitationCodeText.setText(new StringBuilder(String.valueOf(mInvitationCode)).toString());
		}
		mNoResultTxtView = (TextView) findViewById(R.id.noResultTxt);
		mSearchEdit = (EditText) findViewById(R.id.my_search_edit);
		mSearchBut = findViewById(R.id.my_search_but);
		mSearchBut.setOnClickListener(this);
		mSearchListView = (ListView) findViewById(R.id.searchList);
		mSearchListAdapter = new SearchListAdapter();
		mSearchListView.setAdapter(mSearchListAdapter);
		mSearchListView.setOnItemClickListener(this);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i(TAG, "before onEditorAction");
				// Only the keyboard's search action starts a search; returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.i(TAG, "IME_ACTION_SEARCH");
					mCurrentkey = mSearchEdit.getText().toString();
					sendReq("", mCurrentkey);
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.recommend_friend:
			PGUtil.shareText(this, "");
			break;
		case R.id.my_search_but:
			Log.d(TAG, "click my_search_but");
			mCurrentkey = mSearchEdit.getText().toString();
			sendReq("", mCurrentkey);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so search and invitation replies reach handleEvent
		// only while the activity is started.
		BFProviderFactory.createBFProvider().registerCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();  
		filter.addAction("chang.system.action");
		// Registered on every resume and unregistered in onPause, so these two calls must stay
		// balanced.
		registerReceiver(myReceiver, filter);
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		// Android does not call onServiceDisconnected on a normal unbind, so the stale reference
		// is dropped here by hand.
		mXmppFacade = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
	}

	@Override
	public void onBackPressed() {
		if(mIsFromLogin) {
			// Coming from login, the game tab is activated before the activity finishes.
			PGUtil.activateTab(this, R.id.gametab);
		}
		super.onBackPressed();
	}

	@Override
	public void handleEvent(final GameResponse gResponse) {
		// optInt yields 0 for a missing subtype, so such a reply enters this branch, and the
		// getInt below then throws a JSONException, which is caught and logged. Subtype 3 is left
		// to the last branch.
		if (JsonContentMgr.BUSI_TYPE_INVITATION == gResponse.event && 3 != gResponse.jsonContent.optInt("subtype")) {
			try {
				int subType = gResponse.jsonContent.getInt("subtype");
				if (subType == 1) {
					mInvitationCode = gResponse.jsonContent.getInt("invcode");
					// The code is stored before the label update is posted, so a later onCreate
					// reads it and skips the service request.
					mSettings.edit().putInt("my_invitation_code", mInvitationCode).commit();
					// The label is changed through the handler, which was created with the
					// activity on the main thread, because handleEvent may run on another thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							mInvitationCodeText.setText(new StringBuilder(String.valueOf(mInvitationCode)).toString());
						}
					});
				} else if (subType == 4) {
					Log.d("devlog", "jsonContent.toString()===" + gResponse.jsonContent.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JsonContentMgr.BUSI_TYPE_USER_BYKEY == gResponse.event) {
			Log.i(TAG, "---1015----------------------" + gResponse.jsonContent.toString());
			try {
				JSONArray qlist = gResponse.jsonContent.getJSONArray("relist");
				Log.d(TAG, "qlist.length()==" + qlist.length());
				ArrayList<Friend> friendsList = new ArrayList<Friend>();
				int i;
				for (i = 0; i < qlist.length(); i++) {
					JSONObject ject = qlist.getJSONObject(i);
					Friend friend = new Friend();
					String nickname = "";
					if (ject.has("nickname"))
						nickname = ject.getString("nickname");
					String jid = "";
					if (ject.has("jid"))
						jid = ject.getString("jid");
					int gender = 0;
					if (ject.has("gender"))
						gender = ject.getInt("gender");
					String zone = "";
					if (ject.has("zone"))
						zone = ject.getString("zone");
					if (ject.has("url"))
						friend.setUrl(ject.getString("url"));
					friend.setGender(gender);
					friend.setJid(jid);
					friend.setNickname(nickname);
					friend.setZoon(zone);
					// exact matches on nickname or jid go to the top of the list
					if (mCurrentkey.equalsIgnoreCase(nickname) || mCurrentkey.equalsIgnoreCase(jid)) {
						friendsList.add(0, friend);
					} else {
						friendsList.add(friend);
					}
				}
				for (i=0; i< friendsList.size(); i++) {
					Log.d(TAG, "i==" + i+"--jid="+friendsList.get(i).getJid());
				}
				int size = friendsList.size();
				// Message 2 carries the new list in obj and its size in arg1 to the main thread.
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = friendsList;
				msg.arg1 = size;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Any parsing failure, including a missing "relist", becomes message 3, which
				// shows the search-failed toast.
				handler.sendEmptyMessage(3);
				Log.e(TAG, "---1015-----Exception--" + e);
				e.printStackTrace();
			}
		} else if (JsonContentMgr.BUSI_TYPE_INVITATION == gResponse.event) {
			try {
				Log.e(TAG, "---1010--" );
				int subType = gResponse.jsonContent.getInt("subtype");
				Log.e(TAG, "---1010--subType="+subType);
				// Result of an add-by-invitation request: resultcode 1 shows the success text, and
				// any other value shows the failure text.
				if (3 == subType) {
					final int resultCode = gResponse.jsonContent.getInt("resultcode");
					Log.e(TAG, "---resultCode--" + resultCode);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(resultCode == 1) {
								showConfirmDialog("\u60a8\u5df2\u901a\u8fc7\u9080\u8bf7\u7801\u4e0e\u5bf9\u65b9\u52a0\u4e3a\u597d\u53cb\u3002");
							} else {
								showConfirmDialog("\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u9080\u8bf7\u7801\u662f\u5426\u6b63\u786e\u3002");
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both overloads show a long toast rather than a dialog.
	 */
	private void showConfirmDialog(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	private void showConfirmDialog(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundsMgr.close();
		ExitApplication.getInstance().removeActivity(this);
	}

	/**
	 * Every caller here passes an empty jid, so the search runs on the key alone.
	 */
	private void sendReq(final String jid, final String key) {
		// Invalid input only shows a toast; no request is sent and no progress dialog appears.
		if (!PGUtil.checkInput(key)) {
			PGUtil.showComfirmToast(this);
			return;
		}
		if(!ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,mContext)) {
			Toast.makeText(this, R.string.req_fail, Toast.LENGTH_SHORT).show();
		
		} else {
			try {
				// With no game adapter, nothing is sent and no dialog is shown.
				if (null != mXmppFacade.getGameAdapter()) {
					// The dialog stays up until the handler gets message 2, 3 or 1000, each of
					// which dismisses it.
					PGUtil.showProgressDialog(FriendGuideActivity.this, handler, R.string.searching);
					mXmppFacade.getGameAdapter().reqSearchUser(jid, key);
				}
			} catch (RemoteException e) {
				// Message 3 dismisses any progress dialog and cancels a pending 1000 message.
				handler.sendEmptyMessage(3);
				Toast.makeText(this, R.string.req_fail, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	/** Returns the key as a number if it is an 8-digit invitation code, otherwise 0. */
	private int isInviteCode(String s) {
		int num =0;
		if(s != null && s.length() == 8) {
			try {
				// A parse failure leaves num at 0, e.g. "12345678" gives 12345678, while
				// "abcdefgh" and "1234567" give 0.
				num = Integer.parseInt(s);
			} catch(Exception e) {
				
			}
		}
		return num;
	}
	
	/**
	 * Runs on the main thread. Message 2 delivers results, 3 reports failure, and 1000 also
	 * reports failure. Messages 2 and 3 remove any queued 1000 so it cannot show a second failure
	 * toast after a search has already ended.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden so the result list is not covered.
				mInputMethodManager.hideSoftInputFromWindow(mSearchBut.getWindowToken(), 0);
				int size = msg.arg1;
				// The no-result text shows exactly when the returned list is empty.
				if(size > 0) {
					mNoResultTxtView.setVisibility(View.GONE);
				} else {
					mNoResultTxtView.setVisibility(View.VISIBLE);
				}
				mFriendsList = (ArrayList<Friend>) msg.obj;
				mSearchListAdapter.notifyDataSetChanged();
				PGUtil.dismissProgressDialog();
				removeMessages(1000);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(FriendGuideActivity.this, R.string.search_failed);
				break;
			case 3:
				removeMessages(1000);
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(FriendGuideActivity.this, R.string.search_failed);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "image  onClick");
		// Guards against a click arriving before any results, or after the list has shrunk.
		if(null != mFriendsList && position < mFriendsList.size()) {
			Friend friend = mFriendsList.get(position);
			String jid = friend.getJid();
			// The personal page receives the key as a number when it is an 8-digit code, otherwise
			// 0, together with the result's jid.
			int num = isInviteCode(mCurrentkey);
			Log.d(TAG, "addFriend num==" + num);
			Intent intent = new Intent(this, PersonalPageActivity.class);
			intent.putExtra("jid", jid);
			intent.putExtra("num", num);
			intent.putExtra("addfriend", true);
			startActivity(intent);
		}
	}
	/**
	 * Stores the service facade for sendReq, the add-friend dialogs and the status receiver.
	 */
	private class HuaLiaoServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			// A code is requested only when none is cached; the reply comes back through
			// handleEvent with subtype 1.
			if (0 == mInvitationCode) {
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,mContext) && null != mXmppFacade.getGameAdapter()) {
						mXmppFacade.getGameAdapter().reqGetInvitationCode();
					} else {
						showConfirmDialog(R.string.service_unavailable);
					}
				} catch (RemoteException e) {
					showConfirmDialog(R.string.service_unavailable);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}
	}
	
	
	/**
	 * Reads mFriendsList directly, so the list must be replaced only on the main thread and
	 * followed by notifyDataSetChanged, as handler message 2 does.
	 */
	private class SearchListAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(FriendGuideActivity.this);

		public SearchListAdapter() {
		}

		@Override
		public int getCount() {
			return ((null != mFriendsList && mFriendsList.size() > 0) ? mFriendsList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int currentposition, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = inflater.inflate(R.layout.search_list_item, null);
			}
			if (null != mFriendsList && mFriendsList.size() > currentposition) {
				final Friend friend = mFriendsList.get(currentposition);
				final int gender = friend.getGender();
				ImageView image = (ImageView) view.findViewById(R.id.person_image);
				// Clearing the tag first means a recycled row's earlier pending load fails
				// MyCallBack's identity check and cannot overwrite this row's image.
				image.setTag(null);
				ImageView iconImage = (ImageView) view.findViewById(R.id.iconImage);
				// Remote avatars load only when the "if_loadimage" setting is on (default true)
				// and the URL is non-empty. Otherwise large gender icons are used, where gender 1
				// is the boy icon and any other value, including the default 0, is the girl icon.
				if(HuabaApplication.mSettings.getBoolean("if_loadimage", true) && !PGUtil.isStringNull(friend.getUrl())) {
					MyCallBack callBack = new MyCallBack(image);
					image.setTag(callBack);
					// Whatever loadDrawable returns right away is shown now; a later load comes
					// back through the callback.
					image.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(friend.getUrl(), callBack));
					if(gender == 1) {
						iconImage.setImageResource(R.drawable.icon_boy_small);
					} else {
						iconImage.setImageResource(R.drawable.icon_girl_small);
					}
				} else if (gender == 1) {
					image.setImageResource(R.drawable.icon_boy_large);
					iconImage.setImageResource(R.drawable.icon_boy_small);
				} else {
					image.setImageResource(R.drawable.icon_girl_large);
					iconImage.setImageResource(R.drawable.icon_girl_small);
				}
				ImageView addFriend = (ImageView) view.findViewById(R.id.add_friend);
				TextView nickname = (TextView) view.findViewById(R.id.person_nickname);
				TextView description = (TextView) view.findViewById(R.id.person_description);
				
				nickname.setText(friend.getNickname());
				description.setText(friend.getZone());
				// A new listener is bound each time the row is drawn, so it always refers to this
				// row's current friend.
				addFriend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.d(TAG, "addFriend  onClick mCurrentkey==" + mCurrentkey);
						int num = isInviteCode(mCurrentkey);
						Log.d(TAG, "addFriend num==" + num);
						// A plain key opens the remark dialog for this friend's jid with the
						// user's own nickname. An 8-digit invitation key instead opens the
						// invitation dialog with that number, whichever row was tapped.
						if(num == 0) {
							String jid = friend.getJid();
							PGUtil.showRemarkDialog(FriendGuideActivity.this, mXmppFacade, jid, PGUtil.getNickName(FriendGuideActivity.this.mSettings));
						} else {
							PGUtil.showInvitataRemarkDialog(FriendGuideActivity.this, mXmppFacade, num);
						}
					}
				});
			}
			return view;
		}
	}
	
	class MyCallBack implements AsyncImageLoader.ImageCallBack{
			ImageView iv;
			
			MyCallBack(ImageView iv){
				this.iv=iv;
			}
	
			@Override
			public void imageLoad(Bitmap b) {
				// Applies the bitmap only if the view still carries this callback, so a load that
				// finishes late for a recycled row is ignored.
				if (iv.getTag() == this) {
					iv.setImageBitmap(b);
				}
			}
		}
	BroadcastReceiver myReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "action="+intent.getAction());
			if ("chang.system.action".equals(intent.getAction())) {
				// The receiver is registered only between onResume and onPause, so it uses the
				// facade from the current binding, which stays null until the service connects.
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, mContext);
			}
			
		}
	};

}
