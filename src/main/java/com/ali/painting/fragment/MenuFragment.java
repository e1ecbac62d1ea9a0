/*
 * Side panel of a SlidingMenu that shows the signed-in user's nickname, level and points from
 * default SharedPreferences, an avatar loaded from external storage, a four-cell shortcut grid and
 * several buttons. A broadcast receiver, registered in onCreateView and unregistered in onDestroy,
 * listens for three actions and posts message 0 to a handler. The handler sums static unread
 * counters from PGUtil into the grid adapter, and onResume does the same and also reloads the
 * avatar. Every click first toggles the sliding menu, when one has been set, and then opens a
 * screen, a dialog or a browser page chosen by view id or grid position.
 */
package com.ali.painting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.ImageTextAdapter;
import com.ali.painting.ui.AccountSettings;
import com.ali.painting.ui.HuabaHistroy;
import com.ali.painting.ui.MessageList;
import com.ali.painting.ui.SystemHelp;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.NoScrollGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout relative1;
	private SharedPreferences mSettings;
	private NoScrollGridView myOwner = null;
	FragmentTransaction fragmentTransaction;

	private ImageView mAvatar = null;
	Bitmap mBitmap = null;

	private String mCurrentJID = null;

	private TextView mNickNameView = null;

	private TextView mLevelView = null;

	private TextView mGoldCoinNumView = null;
	
	private SlidingMenu mSlidingMenu = null;
	
	private ImageTextAdapter mTextAdapter = null;
	
	private ImageButton mHelperButton = null;
	
	/**
	 * Returns the external storage root only when it is mounted and writable; otherwise returns
	 * null.
	 */
	private String getSdPath() {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				sdDir = Environment.getExternalStorageDirectory().getPath();
			}
		}
		return sdDir;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu,null); // 填充布局
		// The receiver checks these same three strings again, so an action added here also has to
		// be added there.
		IntentFilter filter = new IntentFilter("chang.have.forum.reply");
		filter.addAction("chang.have.comment.message");
		filter.addAction("chang.system.action");
		getActivity().registerReceiver(myReceiver, filter);
		findView(rootView);
		return rootView;
	}

	private void findView(View rootView) {
		fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction(); // 碎片事务
		relative1 = (RelativeLayout) rootView.findViewById(R.id.relative1); // 获得当前页面控件
		// The panel width is 55% of the screen width; for example, 1080 pixels gives 594.
		relative1.getLayoutParams().width = (int) (HuabaApplication.getmScreenWidth() * 0.55);
		relative1.setOnClickListener(this);
		rootView.findViewById(R.id.relative2).setOnClickListener(this);
		mAvatar = (ImageView) rootView.findViewById(R.id.account_avatar);
		mAvatar.setOnClickListener(this);
		rootView.findViewById(R.id.account_setting).setOnClickListener(this);
		mNickNameView = (TextView) rootView.findViewById(R.id.nickname);
		mLevelView = (TextView) rootView.findViewById(R.id.level_curr);
		mGoldCoinNumView = (TextView) rootView.findViewById(R.id.gold_coin_number);
		rootView.findViewById(R.id.logo_360).setOnClickListener(this);
		mHelperButton = (ImageButton)rootView.findViewById(R.id.helper_btn);
		// This must be assigned before setUserInfo below, which reads points, grade and nickname
		// from it.
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mHelperButton.setOnClickListener(this);
		setUserInfo();
		myOwner = (NoScrollGridView)rootView. findViewById(R.id.my_owner_grid);
		// Row 0 holds the icons and row 1 the labels. The column index equals the grid position,
		// which onItemClick maps to opus history, collection, message list and help, in that
		// order.
		int[][] resid = {
				{ R.drawable.ali_my_opus, R.drawable.ali_my_col, R.drawable.ali_my_att,R.drawable.ali_my_setting },
				{ R.string.my_note, R.string.my_collect, R.string.my_attention,R.string.my_setting } };
		mTextAdapter = new ImageTextAdapter(getActivity(), resid,
				"fzlthjt");
		myOwner.setAdapter(mTextAdapter);

		myOwner.setOnItemClickListener(this);
		mCurrentJID = mSettings.getString("account_username", ""); // 获取用户名
				

	}
	
	
	/**
	 * Any of the three registered actions triggers one recount through mHandler; other actions are
	 * ignored.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("chang.have.forum.reply".equals(action)||
					"chang.have.comment.message".equals(action)||
					"chang.system.action".equals(action)){
				mHandler.sendEmptyMessage(0);
			}
		}
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreateView; both calls go through the fragment's
		// activity.
		getActivity().unregisterReceiver(myReceiver);
		PGUtil.clearBmp(mBitmap);
	}
	
	@Override
	public void onResume() {
		setMessageNum();
		if(mAvatar!=null) {
			// The avatar file is user/<name>/server.har under the huaba folder on external
			// storage. When getSdPath returns null, the path starts with the text null, no
			// drawable is decoded and the default avatar is shown.
			String server = "/huaba/user/" + PGUtil.getNameFromJID(mSettings) + "/server.har";
			Drawable drawablere = BitmapDrawable.createFromPath(getSdPath()+server);
			if(drawablere!=null){
				mAvatar.setImageDrawable(drawablere);
			}else{
				mAvatar.setImageResource(R.drawable.nml_avatar);
			}
		}
		super.onResume();
	}
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * fragment. Only what == 0 does anything.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setMessageNum();
				break;
			default:
				break;
			}
		}
	};
	
	private void setMessageNum(){
    	// The unread total is the sum of the three static counters. For example, 2 system + 1
    	// forum reply + 3 comments gives 6, which is written straight into the adapter's num field
    	// before the redraw.
    	int num = PGUtil.systemNum + PGUtil.forumReplyNum +PGUtil.commentNum;
		if(mTextAdapter!=null){
			mTextAdapter.num = num;
			mTextAdapter.notifyDataSetChanged();
		}
    }
	
	/**
	 * Both methods need the view created by onCreateView. INVISIBLE still keeps the panel's space
	 * in the layout.
	 */
	public void hide(){
		getView().setVisibility(View.INVISIBLE);
	}
	
	public void show(){
		getView().setVisibility(View.VISIBLE);
	}
	
	public void setUserInfo(){
		int goldNum = mSettings.getInt("my_points", 0);
		String nickName = PGUtil.getNickName(mSettings);
		int level = mSettings.getInt("my_grade", 0);
		mNickNameView.setText(nickName);
		// A missing my_grade shows as Lv0, and missing points show as 0.
		mLevelView.setText("Lv"+level);
		mGoldCoinNumView.setText(goldNum+"");
	}

	public void setSlidingMenu(SlidingMenu slidingMenu){
		mSlidingMenu = slidingMenu;
	}
	
	@Override
	public void onClick(View arg0) {
		// The toggle runs before the id switch, so even unhandled ids open or close the menu.
		if(mSlidingMenu!=null)
			mSlidingMenu.toggle(true);
		switch (arg0.getId()) {
		case R.id.relative1:
			hide();
			break;
		case R.id.account_avatar:
			Intent intent = new Intent(getActivity(), AccountSettings.class);
			startActivity(intent);
			break;
		case R.id.relative2:
			hide();
			break;
		case R.id.helper_btn:
			HelperDialog commonDialog = new HelperDialog(getActivity());
			commonDialog.setTitle("帮助");
			// The argument is ignored, because HelperDialog.setContentView always installs its own
			// prebuilt content.
			commonDialog.setContentView(null);
			commonDialog.show();			
			break;
		case R.id.logo_360:
			open360();
			break;
		// The account_setting view opens the same SystemHelp screen as grid cell 3.
		case R.id.account_setting:
			Intent helpIntent = new Intent(getActivity(), SystemHelp.class);
			startActivity(helpIntent);
			break;
		default:
			break;
		}

	}
	
	private void open360(){
		// Opens a fixed web address with ACTION_VIEW. If starting it throws, for instance when no
		// app can handle the link, a toast is shown instead.
		try{
			Uri uri = Uri.parse("http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}catch (Exception e) {
			PGUtil.showToast(getActivity(), R.string.no_brower);
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(mSlidingMenu!=null)
			mSlidingMenu.toggle(true);
		switch (parent.getId()) {
		case R.id.my_owner_grid:
			switch (position) {
			case 0:
				Intent intentOpus = new Intent(getActivity(),HuabaHistroy.class);
				// Sends key_type 1 with the user's nickname as the title, while the collection
				// cell below sends 0 with a fixed title.
				intentOpus.putExtra("key_type", 1);
				intentOpus.putExtra("key_name", PGUtil.getNickName(mSettings));
				startActivity(intentOpus);
				break;
			case 1:
				Intent intentCol = new Intent(getActivity(),HuabaHistroy.class);
				intentCol.putExtra("key_type", 0);
				intentCol.putExtra("key_name", "我的收藏");
				startActivity(intentCol);
				break;
			case 2:
				Intent intentMsg = new Intent(getActivity(),MessageList.class);
				// CLEAR_TOP closes the activities above an existing MessageList in the task so
				// that it comes to the front.
				intentMsg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMsg);
				break;
			case 3:
				Intent helpIntent = new Intent(getActivity(), SystemHelp.class);
				startActivity(helpIntent);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Help dialog whose layout, text and confirm button are built in commonOperate. setTitle and
	 * setContentView rely on that, and only the two theme constructors run it.
	 */
	private class HelperDialog extends Dialog{
		protected View contentView;
		private Context mContext;
		private LayoutInflater inflater;
		private TextView title;
		protected HelperDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}
		
		public HelperDialog(Context context,int theme) {
			super(context,theme);
			commonOperate(context);
		}

		public HelperDialog(Context context) {
			this(context, R.style.theme_dialog_alert);
		}

		private void commonOperate(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			contentView = inflater.inflate(R.layout.helper_content_layout,null);
					// The content is at least 80% of the screen in each direction; for example,
					// 1080 by 1920 gives 864 by 1536. The help text is held to that same width.
					int size_x = (int)(HuabaApplication.getmScreenWidth() * 0.8);
					int size_y = (int)(HuabaApplication.getmScreenHeight() * 0.8);
					contentView.setMinimumWidth(size_x);
					contentView.setMinimumHeight(size_y);
					String helperDes = getActivity().getResources().getString(R.string.helper_text_des);
					TextView helperTextView = (TextView)contentView.findViewById(R.id.helper_content_text);
					ViewGroup.LayoutParams layoutParams = helperTextView.getLayoutParams();
					layoutParams.width = size_x;
					helperTextView.setLayoutParams(layoutParams);
					helperTextView.setText(helperDes);
					contentView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							HelperDialog.this.dismiss();
						}
					});
					
					title = (TextView)contentView.findViewById(R.id.common_title);
					// Default title text, which a later setTitle call replaces or hides.
					title.setText(R.string.toast_str);
		}

		public void setHeaderViewBackGround(int color){
			title.setBackgroundColor(color);
		}
		
		@Override
		public void setTitle(int title) {
			// 0 hides the title, -1 leaves it unchanged, and any other value is used as a string
			// resource id.
			if(title==0){
				this.title.setVisibility(View.INVISIBLE);
			}else if(title!=-1){
				this.title.setText(title);
			}
		}
		
		public void setTitle(String title){
			// Hides the title instead of showing the text when PGUtil.isStringNull accepts that
			// text.
			if(PGUtil.isStringNull(title)){
				this.title.setVisibility(View.INVISIBLE);
			}else{
				this.title.setText(title);
			}
		}
		
		@Override
		public void setContentView(View v) {
			super.setContentView(contentView);
		}
	}
}
