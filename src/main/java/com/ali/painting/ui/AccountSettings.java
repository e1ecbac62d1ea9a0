/*
 * Shows the signed-in user's profile and lets them edit it in place. Cached values are read from
 * default SharedPreferences, bound to the views, and then refreshed from a getUserInfo request
 * whose PersonalInfo comes back to handler and is applied by bundleData. Each edit dialog calls
 * changeUserMessage, which sends changeInfo and stores the new value locally at once. As a
 * GameListener registered in onCreate and unregistered in onDestroy, the activity also turns
 * phone-shell order replies from handleEvent into a list and passes it through handler to
 * showOrderListDialog.
 */
package com.ali.painting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.HonorAdapter;
import com.ali.painting.mode.MyOrderListAdapter;
import com.ali.painting.mode.PersonalInfo;
import com.ali.painting.mode.ScrollTextView;
import com.ali.painting.mode.TextAdapter;
import com.ali.painting.model.PhoneShellOrderBean;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.ImageViewCatch;
import com.ali.painting.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings extends BaseActivity implements View.OnClickListener,
		GameListener,AdapterView.OnItemClickListener {
	private static final String TAG = "AccountSettings";
	/**
	 * Separator joining nickname and signature in the "status_text" preference, as built in
	 * changeUserMessage.
	 */
	private static final String SPLIT_TAG = "#*#**#*#";
	private NoScrollGridView myOwner;
	private TextView mPointsView;
	private SharedPreferences mSettings;
	private ImageView mAvatar;
	private int mPoints;
	private Dialog mOrderListDialog;
	private String mCurrentJID;
	private TextView mInvitationCodeText;
	private ScrollTextView mNickText;// 昵称
	private TextView mSexText;// 性别
	private TextView mAgeText;// 年龄
	private ScrollTextView mAreaText;// 地址
	private RadioButton mBoyRadioButton;
	private RadioButton mGirlRadioButton;
	private RelativeLayout mBoyLayout;
	private RelativeLayout mGirlLayout;
	private CommonDialog mEditSexDialog;

	private String mCurrentNickName;
	private String mCurrentSignature;
	private String mCurrentArea;
	private String mCurrentAge;
	/**
	 * A value of 1 is shown as boy and any other value as girl; the sex dialog only writes 1 or 2.
	 */
	private int mCurrentSex;

	private Button mStatusEditBtn;
	private int mExp;
	private int mGrade;
	private int mInvitationCode;
	private TextView lv;
	/**
	 * Honor image URLs for selfHonorGrid. They come from the cached JSON at start, and bundleData
	 * replaces the whole list with the server copy.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private HonorAdapter hAdapter;
	private NoScrollGridView selfHonorGrid;
	Intent intent;
	/**
	 * Avatar file path relative to the external storage root; getSdPath() is put in front of it
	 * when loading.
	 */
	private String server;
	private View honor_relative;
	/**
	 * Recycled in onDestroy if it is set and not already recycled.
	 */
	private Bitmap drawable=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings);
		// mSettings has to be ready before anything else runs, because every init step and
		// getNameFromJID read from it.
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mCurrentJID = mSettings.getString("account_username", "");
		PGUtil.updateTopBar(this, R.string.personal_settings, -1, R.string.system_help, 0, this);

		BFProviderFactory.createBFProvider().registerCallback(this);
		ExitApplication.getInstance().addActivity(this);
		
		// server is set here so that onStart, which runs after onCreate, can load the avatar file.
		server="/huaba/user/" + PGUtil.getNameFromJID(mSettings) + "/server.har";
		// Cached values load before the views are bound so that the first screen shows them.
		// getUserInfo comes last because bundleData uses hAdapter and the views made in
		// initFromResourceRef.
		initFromSharedPreferences();
		initFromResourceRef();
		HttpManager.getInstance().getUserInfo(handler, mCurrentJID, mCurrentJID);
	}
	
    private void initFromSharedPreferences() {
    	mCurrentNickName = PGUtil.getNickName(mSettings);
    	mCurrentSignature = PGUtil.getSignText(mSettings);
    	mCurrentArea = PGUtil.getAreaText(mSettings);
    	mCurrentAge = PGUtil.getAgeText(mSettings);
    	mCurrentSex = PGUtil.getSexText(mSettings);
    	mPoints = mSettings.getInt("my_points", 0);
    	mExp = mSettings.getInt("my_exps", 0);
    	mGrade = mSettings.getInt("my_grade", 0);
    	mInvitationCode = mSettings.getInt("my_invitation_code", 0);
    	// The honor list is cached as a JSON array string. If parsing fails, urlList stays the
    	// empty list from its initializer and the honor area is hidden.
    	String honorStr = mSettings.getString("user_honor_list", "");
    	if (!PGUtil.isStringNull(honorStr)) {
			try {
				urlList = HttpManager.parserJsonArray(new JSONArray(honorStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
	private void initFromResourceRef() {
		

		mAvatar = (ImageViewCatch) findViewById(R.id.account_avatar);
		mAvatar.setOnClickListener(this);
		mStatusEditBtn = (Button) findViewById(R.id.signature_button);
		myOwner = (NoScrollGridView) findViewById(R.id.my_owner_grid);
		// The order of these four labels sets the grid positions 0 to 3 that onItemClick handles:
		// collect, attention, note, friend.
		int[] resid = new int[]{R.string.my_collect,R.string.my_attention,R.string.my_note,R.string.my_friend};
		myOwner.setAdapter(new TextAdapter(this, resid, 0, 0));
		myOwner.setOnItemClickListener(this);
		mPointsView = (TextView) findViewById(R.id.setting_points);
		Drawable dr=getResources().getDrawable(R.drawable.account_coins);
		int px = PGUtil.dip2px(this,18);
		// The coin icon is scaled to an 18 dp square. Compound drawables need explicit bounds when
		// set through setCompoundDrawables.
		dr.setBounds(0, 0, px, px);
		mPointsView.setCompoundDrawables(dr, null, null, null);
		honor_relative = findViewById(R.id.honor_relative);
		if (PGUtil.isListNull(urlList)) {
			// INVISIBLE still keeps the honor block's space in the layout, unlike GONE.
			honor_relative.setVisibility(View.INVISIBLE);
		}else{
			honor_relative.setVisibility(View.VISIBLE);
		}
		selfHonorGrid = (NoScrollGridView) findViewById(R.id.self_honor_grid);
		mStatusEditBtn.setOnClickListener(this);
		hAdapter = new HonorAdapter(this, urlList, 1);
		selfHonorGrid.setAdapter(hAdapter);
		mStatusEditBtn.setText(mCurrentSignature);
		mPointsView.setText(String.valueOf(mPoints));
		mNickText = (ScrollTextView) findViewById(R.id.setting_nickname);
		mNickText.setOnClickListener(this);
		mSexText = (TextView) findViewById(R.id.setting_sex);
		mSexText.setOnClickListener(this);
		mAgeText = (TextView) findViewById(R.id.setting_age);
		mAgeText.setOnClickListener(this);
		mAreaText = (ScrollTextView) findViewById(R.id.setting_area);
		mAreaText.setOnClickListener(this);
		mInvitationCodeText = (TextView) findViewById(R.id.setting_invitation_code);
		lv = (TextView) findViewById(R.id.lv);
		showLevel();
		
		mNickText.setText(mCurrentNickName);
		mInvitationCodeText.setText("" + mInvitationCode);
		if (mCurrentSex == 1) {
			mSexText.setText(R.string.boy);
		} else {
			mSexText.setText(R.string.girl);
		}
		// Age is stored as plain digits and shown with the "岁" suffix appended.
		mAgeText.setText(new StringBuilder(String.valueOf(mCurrentAge)).append("岁").toString());
		if (!PGUtil.isStringNull(mCurrentArea)) {
			mAreaText.setText(mCurrentArea);
		}
	}
	
	/**
	 * The no-argument Handler attaches to the looper of the thread that builds the activity, so
	 * handleMessage runs where views can be touched, including for messages posted from
	 * handleEvent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message codes: 1000 is a failed search, 3 carries the order list built in
			// handleEvent, 18 reloads points from preferences, and 30 carries the PersonalInfo
			// from getUserInfo; 50 is the ChangeInfo result (arg1 1 on success).
			case 1000:
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(AccountSettings.this,R.string.search_failed);
				break;
			case 3:
				if(msg.obj!=null){
					ArrayList<PhoneShellOrderBean> orderList=(ArrayList<PhoneShellOrderBean>) msg.obj;
					showOrderListDialog(orderList);
				}
				PGUtil.dismissProgressDialog();
				// Drops any queued 1000 message, so the failure toast does not appear after the
				// order list has already arrived.
				removeMessages(1000);
				break;
			case 18:
				mPoints = mSettings.getInt("my_points", 0);
				mPointsView.setText(String.valueOf(mPoints));
				break;
			case 30:
				bundleData((PersonalInfo) msg.obj);
				break;
			case 50:
				if (msg.arg1 != 1) { // ChangeInfo refused
					PGUtil.showToast(AccountSettings.this, R.string.operate_failed);
				}
				break;
			}
		}

	};
	
	private void showLevel() {
		// exps is experience earned within the current grade, and sum is the size of that grade's
		// span. Example: grade 3 with mExp 50 gives exps = 50 - 10*2^2 = 10 and sum = 10*(8 - 4) =
		// 40. At grade 0 the span is 10 and exps is the raw experience.
		int exps = mGrade == 0 ? mExp : mExp - (int) (10 * (Math.pow(2, (mGrade - 1))));
		int sum = mGrade == 0 ? (int) (10 * (Math.pow(2, mGrade)))
				: (int) (10 * (Math.pow(2, mGrade) - Math.pow(2, mGrade - 1)));
		// Each of the five icons covers a fifth of the span, with integer division. In the grade 3
		// example maxGrade is 8, so 10 exp falls in the second fifth and shows lv2. Values above
		// five fifths, or negative ones, keep lv1.
		int maxGrade = sum / 5;
		int res = R.drawable.lv1;
		if (exps <= maxGrade) {
			res = R.drawable.lv1;
		} else if (exps <= (maxGrade * 2)) {
			res = R.drawable.lv2;
		} else if (exps <= (maxGrade * 3)) {
			res = R.drawable.lv3;
		} else if (exps <= (maxGrade * 4)) {
			res = R.drawable.lv4;
		} else if (exps <= (maxGrade * 5)) {
			res = R.drawable.lv5;
		}
		Drawable d = getResources().getDrawable(res);
		// The level icon is drawn 6 dp wide and 18 dp tall, to the right of the grade number.
		d.setBounds(0, 0, PGUtil.dip2px(this, 6), PGUtil.dip2px(this, 18));
		lv.setText("" + mGrade);
		lv.setCompoundDrawables(null, null, d, null);
	}

    private void bundleData(PersonalInfo pInfo) {
    	// A null PersonalInfo leaves the cached values and the screen as they are.
    	if (pInfo != null) {
			mCurrentSignature = pInfo.getSign();
	    	mExp = pInfo.getExp();
	       	mGrade = pInfo.getGrade();
	       	showLevel();
	        mCurrentNickName = pInfo.getNickName();
	        mCurrentSex = pInfo.getGender();
	        mCurrentAge = "" + pInfo.getAge();
	        mCurrentArea = pInfo.getZone();
	    	urlList = pInfo.getHonorList();
	    	// The adapter gets the new list before the visibility check, and notifyDataSetChanged
	    	// at the end redraws the grid once all fields are set.
	    	hAdapter.setsList(urlList);
	    	if (PGUtil.isListNull(urlList)) {
				honor_relative.setVisibility(View.INVISIBLE);
			}else{
				honor_relative.setVisibility(View.VISIBLE);
			}
	        mStatusEditBtn.setText(mCurrentSignature);
	        mNickText.setText(mCurrentNickName);
			if (mCurrentSex == 1) {
				mSexText.setText(R.string.boy);
			} else {
				mSexText.setText(R.string.girl);
			}
			mAgeText.setText(new StringBuilder(String.valueOf(mCurrentAge)).append("岁").toString());
			if (!PGUtil.isStringNull(mCurrentArea)) {
				mAreaText.setText(mCurrentArea);
			}
			hAdapter.notifyDataSetChanged();
    	}
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The avatar is reloaded on every start, so a picture saved by CustomAvatar shows up on
		// return. If the file cannot be decoded, the default avatar is used.
		Drawable ddr = BitmapDrawable.createFromPath(getSdPath() + server);
		if(ddr!=null){
			mAvatar.setBackgroundDrawable(ddr);
		}else{
			mAvatar.setBackgroundResource(R.drawable.nml_avatar);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * 修改昵称、签名、年龄、地址
	 */
	private void showEditDialog(int strid, String editStr,final int flag) {
		final CommonDialog dialog = new CommonDialog(this);
		
		dialog.setTitle(strid);
		View view = LayoutInflater.from(this).inflate(
				R.layout.edit_nickname_dialog, null);
		Button mConfirmButton = (Button) view.findViewById(R.id.confirm_button);
		Button mCancelButton = (Button) view.findViewById(R.id.cancel_button);
		final EditText nickEditText = (EditText) view.findViewById(R.id.nick_edit);
		// The flag picks the field. 2 is the signature (multi-line, at most 50 characters), 4 is
		// age (numeric keyboard), 1 is nickname and 5 is area. Subtype 3 is reserved for the sex
		// dialog.
		if(flag==2){
			nickEditText.setSingleLine(false);
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(50);
			nickEditText.setFilters(filters);
		}else if(flag==4){
			nickEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		nickEditText.setText(editStr);
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the trimmed text fails checkInput, a toast appears and the dialog stays open.
				// Empty text closes the dialog without sending anything.
				String str = nickEditText.getText().toString().trim();
				if (!PGUtil.checkInput(str)) {
					PGUtil.showComfirmToast(AccountSettings.this);
				} else {
					if (!"".equals(str)) {
						// The server request and the preference update happen before the label
						// changes, so mCurrent* already holds the new value when the view is
						// updated.
						changeUserMessage(str,flag);
						switch (flag) {
						case 1:
							mNickText.setText(str);
							// Only a nickname change also opens ChangeInfoActivity, passing the
							// new name as the "nickname" extra.
							startActivity(new Intent(AccountSettings.this, ChangeInfoActivity.class).putExtra("nickname", str));
							break;
						case 2:
							mStatusEditBtn.setText(str);
							break;
						case 4:
							mAgeText.setText(new StringBuilder(String.valueOf(str)).append("岁").toString());
							break;
						case 5:
							mAreaText.setText(str);
							break;
						default:
							break;
						}
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.top_right_btn: {
			Intent helpIntent = new Intent(AccountSettings.this, SystemHelp.class);
			startActivity(helpIntent);
			break;
		}
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.signature_button:
			showEditDialog(R.string.signature, mCurrentSignature,2);
			break;
		case R.id.setting_nickname:
			showEditDialog(R.string.nick_name, mCurrentNickName,1);
			break;
		case R.id.account_avatar:
			intent = new Intent(AccountSettings.this,CustomAvatar.class);
			// The result comes back in onActivityResult, which checks only the result code and not
			// this request code.
			startActivityForResult(intent, 10010);
			break;
		case R.id.setting_sex:
			// The sex dialog is built again on each click, and its radio buttons are preset from
			// mCurrentSex.
			mEditSexDialog = new CommonDialog(this);// 自定义对话框

			View rootView = LayoutInflater.from(this).inflate(
					R.layout.edit_sex_dialog, null);
			View confirmButton = rootView.findViewById(R.id.confirm_button);
			View cancelButton = rootView.findViewById(R.id.cancel_button);
			confirmButton.setOnClickListener(mEditSexDialogListener);
			cancelButton.setOnClickListener(mEditSexDialogListener);
			mBoyRadioButton = (RadioButton) rootView.findViewById(R.id.boyBut);
			mGirlRadioButton = (RadioButton) rootView.findViewById(R.id.girlBut);
			mBoyLayout = (RelativeLayout) rootView
					.findViewById(R.id.boylayout);
			mGirlLayout = (RelativeLayout) rootView
					.findViewById(R.id.girllayout);
			// The row layouts also receive clicks, so tapping anywhere on a row selects that
			// option.
			mBoyLayout.setOnClickListener(mEditSexDialogListener);
			mGirlLayout.setOnClickListener(mEditSexDialogListener);

			if (mCurrentSex == 1) {
				mBoyRadioButton.setChecked(true);
			} else {
				mGirlRadioButton.setChecked(true);
			}
			mEditSexDialog.setContentView(rootView);
			mEditSexDialog.setCancelable(true);
			mEditSexDialog.show();
			break;
		case R.id.setting_age:
			showEditDialog(R.string.person_age, mCurrentAge,4);
			break;
		case R.id.setting_area:
			showEditDialog(R.string.person_area, mCurrentArea,5);
			break;
		}
	}
	
	private View.OnClickListener mEditSexDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.cancel_button:
				mEditSexDialog.dismiss();
				break;
			case R.id.confirm_button:
				int flag;
				if (mBoyRadioButton.isChecked()) {
					flag = 1;
					mSexText.setText(getString(R.string.boy));
				} else {
					flag = 2;
					mSexText.setText(getString(R.string.girl));
				}
				// The choice is sent as the string "1" or "2" with subtype 3, and
				// changeUserMessage parses it back into mCurrentSex.
				changeUserMessage(flag + "", 3);
				mEditSexDialog.dismiss();
				break;
			case R.id.boylayout:
				mBoyRadioButton.setChecked(true);
				// Both radio buttons are set by hand, which keeps the choice exclusive without
				// depending on a shared RadioGroup.
				mGirlRadioButton.setChecked(false);
				break;
			case R.id.girllayout:
				mBoyRadioButton.setChecked(false);
				mGirlRadioButton.setChecked(true);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.my_owner_grid:
			switch (position) {
			case 0:
				// Collect and note both open HuabaHistroy. They differ only in key_type, 0 or 1.
				intent = new Intent(this, HuabaHistroy.class);
				intent.putExtra("key_type", 0);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(this, DynamicActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(this, HuabaHistroy.class);
				intent.putExtra("key_type", 1);
				startActivity(intent);
				break;
			case 3:
				Intent intentfriendlist=new Intent(this,FriendList.class);
				startActivity(intentfriendlist);
				break;
			}
			break;

		default:
			break;
		}
	}
	
	private void showOrderListDialog(ArrayList<PhoneShellOrderBean> beanList) {
		MyOrderListAdapter madapter = new MyOrderListAdapter(this,beanList);
		mOrderListDialog = new Dialog(this,R.style.theme_dialog_alert);

		View rootView = LayoutInflater.from(this).inflate(R.layout.order_list,null);
		GridView gridView = (GridView) rootView.findViewById(R.id.order_list_gv);
		gridView.setAdapter(madapter);

		mOrderListDialog.setContentView(rootView);
		mOrderListDialog.setCancelable(true);
		mOrderListDialog.setCanceledOnTouchOutside(true);
		mOrderListDialog.show();
	}

	private void changeUserMessage(String ctext, int subtype) {
    	Log.d(TAG, "ctext==" + ctext+"&&subtype=="+subtype);
    	// This default keeps the stored pair unchanged for subtypes that do not touch nickname or
    	// signature.
    	String messageStatut = mCurrentNickName + SPLIT_TAG
				+ mCurrentSignature;
    	SharedPreferences.Editor editor = mSettings.edit();
		try {
			// The request goes out before any preference is staged, and the local values are
			// written whatever the server answers. A refusal only shows a toast through handler
			// message 50.
			HttpManager.getInstance().changeInfo(handler,subtype, ctext);
			editor.putInt("status", 500);
			if (subtype == 1) {
				// Example: nickname "Ann" and signature "hi" are stored as "Ann#*#**#*#hi".
				messageStatut = ctext + SPLIT_TAG + mCurrentSignature;
				editor.putString("user_nickname", ctext);
				editor.putString("status_text", messageStatut);
				mCurrentNickName = ctext;
			} else if (subtype == 2) {
				messageStatut = mCurrentNickName + SPLIT_TAG + ctext;
				editor.putString("user_signature", ctext);
				editor.putString("status_text", messageStatut);
				mCurrentSignature = ctext;
			} else if (subtype == 3) {
				// The sex branch commits and returns early. If parseInt throws, the catch skips it
				// and the commit below still writes whatever was staged.
				mCurrentSex = Integer.parseInt(ctext);
				editor.putInt("user_sex", mCurrentSex);
				editor.commit();
				return;
			} else if (subtype == 4) {
				editor.putString("user_age", ctext);
				mCurrentAge = ctext;
			} else if (subtype == 5) {
				editor.putString("user_area", ctext);
				mCurrentArea = ctext;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Commits changes for subtypes 1, 2, 4 and 5. After an exception it commits only what was
		// staged before the throw.
		editor.commit();
    }
    
	@Override
	protected void onActivityResult(int Request, int Result, Intent data) {
		// -1 is Activity.RESULT_OK. On any other result the current avatar stays as it is.
		if (Result == -1) {
			Drawable ddr = BitmapDrawable.createFromPath(getSdPath() + server);
			if (ddr != null) {
				mAvatar.setBackgroundDrawable(ddr);
			} else {
				mAvatar.setBackgroundResource(R.drawable.nml_avatar);
			}
		}
		super.onActivityResult(Request, Result, data);
	}

    /**
     * Returns the external storage root only when storage is mounted and writable, and returns
     * null otherwise.
     */
    private String getSdPath(){
		String sdcard_path = null;
		String sd_dir = Environment.MEDIA_MOUNTED;
		boolean is_sd_exist = sd_dir.equals(Environment
				.getExternalStorageState());
		if (is_sd_exist) {
			sd_dir = Environment.getExternalStorageDirectory().getPath();
			File path_dir = Environment.getExternalStorageDirectory();
			if (path_dir.canWrite()) {
				sdcard_path = sd_dir;
			}
		}
		return sdcard_path;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the provider from calling handleEvent after the activity is gone.
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		ExitApplication.getInstance().removeActivity(this);
		if (drawable != null && !drawable.isRecycled()) {
			drawable.recycle();
			drawable = null;
		}
	}

	@Override
	public void handleEvent(GameResponse gResponse) {
		int event = gResponse.event;
		try {
			// Only phone-shell events with subtype 5 are handled; every other event is ignored.
			if (JsonContentMgr.BUSI_TYPE_PHONE_SHELL == event) {
				JSONObject jsonObj = gResponse.jsonContent;
				int subtype = jsonObj.getInt("subtype");
				switch (subtype) {
				case 5: {
					if (jsonObj.has("relist")) {
						JSONArray orderArray = jsonObj.getJSONArray("relist");
						if(orderArray!=null&&orderArray.length()>0){
							ArrayList<PhoneShellOrderBean> list = new ArrayList<PhoneShellOrderBean>();
							// noteid, hborders, ctext, remark, status and price must all be
							// present. If any is missing, the JSONException drops the whole list
							// and no dialog is shown. url and phoneurl are optional.
							for (int i = 0; i < orderArray.length(); i++) {
								JSONObject obj = orderArray.getJSONObject(i);
								PhoneShellOrderBean bean = new PhoneShellOrderBean();
								bean.setNoteid(obj.getInt("noteid"));
								bean.setHborders(obj.getInt("hborders"));
								bean.setCtext(obj.getString("ctext"));
								bean.setRemark(obj.getString("remark"));
								bean.setStatus(obj.getString("status"));
								bean.setPrice(obj.getInt("price"));
								if(obj.has("url"))
									bean.setUrl(obj.getString("url"));
								if(obj.has("phoneurl"))
									bean.setShellUrl(obj.getString("phoneurl"));
								list.add(bean);
							}
							// The list goes to handler as message 3, and showOrderListDialog
							// builds the dialog from there.
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					}
				}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
