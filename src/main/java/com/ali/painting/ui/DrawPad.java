/*
 * Runs a drawing pad shared with one chat contact, with the contact taken from the launching
 * intent's data. The user's strokes go to the front ChatView, are encoded as int strings and sent
 * through a chat service bound in onResume; strokes from the contact, queued messages and saved
 * history are replayed onto the back BackView on a single-thread executor.
 * HuaLiaoServiceConnection looks the contact up in the roster, sets the name and avatar, opens the
 * chat and replays pending messages. Binder callbacks and game events post their work to the main
 * thread through mHandler and handler. The flag field decides whether onPause and onNewIntent
 * close the chat, so that the pad's own sub-screens can be opened without dropping the session.
 */
package com.ali.painting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.ColorAdapter;
import com.ali.painting.mode.ColorPickerDialog;
import com.ali.painting.mode.ColorPickerDialog.OnColorChangedListener;
import com.ali.painting.mode.ColorUtil;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.HistoryRecod;
import com.ali.painting.mode.HistoryTextRecod;
import com.ali.painting.mode.HistroyAdaper;
import com.ali.painting.mode.PaintInfo;
import com.ali.painting.mode.PaintPopWindow;
import com.ali.painting.mode.PaintSeekBarListener;
import com.ali.painting.mode.PersonalInfo;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.mode.SingleThread;
import com.ali.painting.mode.UIHelper;
import com.ali.painting.providers.AvatarProvider;
import com.ali.painting.service.Contact;
import com.ali.painting.service.PresenceAdapter;
import com.ali.painting.service.aidl.IChat;
import com.ali.painting.service.aidl.IChatManager;
import com.ali.painting.service.aidl.IChatManagerListener;
import com.ali.painting.service.aidl.IHuaLiaoRosterListener;
import com.ali.painting.service.aidl.IMessageListener;
import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.DrawT;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.ui.ChatView.MyGestureListener;
import com.ali.painting.utils.ImageUtil;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.PianoSounds;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.ShareUtil;
import com.ali.painting.utils.SoundsMgr;
import com.ali.painting.view.MyBar;
import com.ali.painting.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Besides the activity lifecycle, it receives service game events (handleEvent), stroke and
 * gesture callbacks from ChatView (sendDrawMessage), pop window actions (blurPaint, leafPaint,
 * showLineBtn, showColorView) and seek bar colour callbacks (brushColor).
 */
public class DrawPad extends BaseActivity implements OnEditorActionListener,
		GameListener, MyGestureListener,OnClickListener,
		PaintPopWindow.PaintOperate,PaintSeekBarListener.PaintCallBack{

	private static final String TAG = "DrawPad";
	/**
	 * An explicit component intent for the chat service, filled in by the static block; onResume
	 * binds with it, and closeChat or onDestroy release the binding.
	 */
	private final static Intent SERVICE_INTENT = new Intent();

	static{
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}

	private Dialog inputTextDialog;
	private CommonDialog mDialog;

	// Local data
	private final List<MessageText> mListMessages = new ArrayList<MessageText>();
	/**
	 * The same listener instance is passed to addMessageListener and removeMessageListener, so it
	 * is created once and kept final.
	 */
	private final IMessageListener mMessageListener = new OnMessageListener();
	/**
	 * Added in onServiceConnected and removed in onServiceDisconnected and closeChat, using this
	 * single instance.
	 */
	private final IChatManagerListener mChatManagerListener = new ChatManagerListener();
	/**
	 * This single connection object is passed to both bindService and unbindService, which must
	 * receive the same instance.
	 */
	private final ServiceConnection mConn = new HuaLiaoServiceConnection();
	/**
	 * Registered on the roster after the service connects and removed in closeChat or on
	 * disconnect.
	 */
	private final HuaLiaoRosterListener mHuaLiaoRosterListener = new HuaLiaoRosterListener();
	// Information on the current chat
	private IXmppFacade mXmppFacade;
	private IChatManager mChatManager;
	private IChat mChat;
	private TextView mContactOtrState;
	private Contact mContact;
	/**
	 * Filled by handleEvent from an hhcctype 1 word list; selectedWords picks one entry from it by
	 * index.
	 */
	private List<WordsInfo> wInfos = null;
	/**
	 * Set either by the local choice in selectedWords or by an incoming hhcctype 2 message that
	 * carries the other side's word.
	 */
	private WordsInfo currWord = null;
	/**
	 * Keeps bindService and unbindService paired: set on bind in onResume, cleared by whichever of
	 * closeChat or onDestroy unbinds first.
	 */
	private boolean mBinded;
	private IRoster mRoster;
	private SharedPreferences mSettings;
	private boolean mCompact;
	private CommonDialog privilegeDialog;
	// Avatar
	private ImageView faceButton;
	private TextView mNameText;
	private TextView verification;
	/**
	 * The avatar id last drawn, or "" for none, so a repeated id skips the content provider read;
	 * also handed to FriendHistoryActivity.
	 */
	private String mCurrentAvatarId;
	/**
	 * The face URL last shown, compared in handleEvent and onServiceConnected so that the same URL
	 * is not loaded twice.
	 */
	private String mUrl;
	/**
	 * Starts as "" so the first connection always writes the contact's name; later connections
	 * rewrite it only when the jid changes.
	 */
	private String mJid = "";
	/**
	 * Written by shot and read by showShareDialog to find the saved screenshot file.
	 */
	private String photoName = "";
	/**
	 * A single worker, so stroke replays and history writes run one at a time in the order they
	 * were queued; it is shut down in onDestroy.
	 */
	Executor executor = Executors.newSingleThreadExecutor();
	DBAdapter adapter;
	private ImageView mPickImage;
	private ImageView mPickColor;
	private TextView mPickText;
	private TextView mInputView;
	private ImageView mShowhistroy;
	/**
	 * Status bar height from settings, passed to paintView as its vertical translation.
	 */
	private int stateHeight = 0;
	private PaintSeekBarListener sizeListener;
	private RelativeLayout size_layout;
	private RelativeLayout alpha_layout;
	private SeekBar size_seekbar;
	private SeekBar alpha_seekbar;
	private ListView mTalkListView;
	/**
	 * sendMessage type 1 returns early unless this is true; it becomes true when the contact's
	 * status is 500 or when a stroke arrives from the contact.
	 */
	private boolean isRealTimeSend = false;
	/**
	 * The back layer, where the contact's strokes, queued messages and saved history are replayed.
	 */
	private BackView paintView2;
	/**
	 * The front layer, where the user draws; its stroke buffer is what sendMessage encodes.
	 */
	private ChatView paintView;
	private Paint mPaint;
	private Paint mPaint2;
	private View drawCleanButton;
	/**
	 * Direct references to the two views' bitmaps, taken once in initView so that a new guessing
	 * round can wipe them (front to transparent, back to white).
	 */
	private Bitmap mbmap1, mbmap2;
	/**
	 * The avatar bitmap taken from the image cache in onServiceConnected; it is recycled before
	 * being replaced and again in onDestroy.
	 */
	private Bitmap mIconBitmap = null;
	private CommonDialog shareDialog;
	/**
	 * The screenshot preview shown in the share dialog, recycled when the dialog is confirmed,
	 * cancelled or dismissed, and in onDestroy.
	 */
	Bitmap bitmap = null;
	private int screenWidth;
	private int screenHeight;

	/**
	 * The text chat log for this session. onResume creates a fresh one; incoming text and typed
	 * text are appended; the clear button empties it.
	 */
	private StringBuilder sb = null;
	// 刷子底部菜单图标
	private TextView mMoreView;
	private View bottomBar;
	private SoundsMgr soundsMgr;
	boolean isSoundEffect = false;// 钢琴声音开关
	private PianoSounds ps;
	private PaintPopWindow paintPop;
	// 底部操作优美显示的各个图片
	private View drawBlur;
	private final static int Text_INTENT_RESULT = 3;
	private final static int PIANO_INTENT_RESULT = 2;
	Intent intent;
	/**
	 * Created on the main thread, so binder callbacks post Runnables here before touching views or
	 * the message list.
	 */
	private Handler mHandler = new Handler();

	private HistroyAdaper mHistroyAdaper = null;
	private Context mContext = this;
	/**
	 * True while the user is in one of this pad's own sub-screens (personal page, text input,
	 * chess, piano). onResume then skips reloading, and onPause leaves the chat open.
	 */
	private boolean flag = false;
	private Display display;
	public StringBuilder getSb() {
		return sb;
	}

	public void setSb(StringBuilder sb) {
		this.sb = sb;
	}

	/**
	 * UI message codes: 2 takes and shares a screenshot, 5 shows the text history, 6 loads a face
	 * URL, 7 clears the face, 8 applies a privilege order result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (soundsMgr != null) {
					soundsMgr.play(R.raw.kuaimen, 0);
				}
				String sd;
				// checkSD returns null, after a toast, when no storage path exists. The share
				// dialog opens only when shot managed to write the file.
				if ((sd = checkSD()) != null) {
					if (shot(sd)) {
						showShareDialog(sd);
					}
				}
				break;

			// Sent after 200 ms by processBTypeMsg, and also by HistoryTextRecod, which gets this
			// handler in onCreate.
			case 5:


				// When obj carries a jid name, it must match the current contact's name part, for
				// example "a" for "a@b"; text history for any other chat is ignored. A null obj
				// always refreshes.
				if (mContact != null) {
					if (msg.obj != null) {
						String jid = msg.obj.toString();
						String j = getNameFromJID(mContact.getJID());
						if (!jid.equals(j)) {
							break;
						}
					}
					// The adapter is made on first use; after that, notifyChanged reloads it for
					// the new text.
					if (mHistroyAdaper == null) {
						mHistroyAdaper = new HistroyAdaper(DrawPad.this,
								getNameFromJID(mContact.getJID()));
					} else {
						mHistroyAdaper.notifyChanged();
					}
					// The adapter is attached only while switching the list from GONE to visible;
					// a list that is already visible keeps its adapter and is just scrolled to the
					// last row.
					if (mTalkListView.getVisibility() == View.GONE) {
						Log.d(TAG, "View.GONE");
						mTalkListView.setVisibility(View.VISIBLE);
						mShowhistroy.setImageResource(R.drawable.histroy_recors_hide);
						mTalkListView.setAdapter(mHistroyAdaper);
					}

					if (mHistroyAdaper.getCount() > 0)
						mTalkListView.setSelection(mHistroyAdaper.getCount() - 1);

					showSeekBar();
				}

				break;

			case 6:
				String url = msg.obj.toString();
				Log.i(TAG, "======>handle 6 url==" + url);

				// The returned bitmap is shown at once, and imageLoad replaces it when the loader
				// calls back.
				Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(url,new AsyncImageLoader.ImageCallBack() {
							@Override
							public void imageLoad(Bitmap b) {
								faceButton.setImageBitmap(b);
							}
						});
				faceButton.setImageBitmap(bitmap);
				break;

			case 7:
				faceButton.setImageResource(R.drawable.transparent);
				break;
			case 8:
				// arg1 is the resultcode and obj the spcode from service event 1012. Code 1
				// records the order and runs the unlocked action, code 2 reports too few points,
				// and any other code reports failure.
				int code = msg.arg1;
				String spcode = msg.obj.toString();
				Log.i(TAG,"------------->code:"+code+",spcode:"+spcode);
				if (code == 1) {
					DBAdapter.getInstance(mContext).updateOrInsertOder(spcode, 1);
					PGUtil.showToast(mContext, R.string.privilege_success);
					// spcode "5" applies the stored alpha, "1" opens text input unless the dialog
					// is showing, "4" opens the piano for this contact, "6" draws the chess board
					// and "2" opens the colour picker.
					if ("5".equals(spcode)) {
						mPaint.setAlpha(RecordPaintInstance.getInstance().alpha);

					}else if ("1".equals(spcode)) {
						if(inputTextDialog==null||!inputTextDialog.isShowing()){
							Intent in = new Intent(DrawPad.this,TextInputActivity.class);
							startActivityForResult(in, 0);
						}

					}else if("4".equals(spcode)){
						intent = new Intent();
						intent.setClass(DrawPad.this,PianoActivity.class);
						// 联系人的jid
						intent.putExtra("jid", mContact.getJID());
						intent.setData(mContact.toUri());
						startActivity(intent);
					}else if("6".equals(spcode)){
						drawChess();
					}else if("2".equals(spcode)){
						showColorPickerDialog(PaintPopWindow.isPaint);
					}
				}else if(code==2){
					PGUtil.showToast(mContext, R.string.no_total);
				}else{
					PGUtil.showToast(mContext, R.string.privilege_failed);
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		Log.i(TAG,"------onCreate------");
		// Registered here and unregistered in onDestroy, so service game events reach handleEvent
		// for the whole life of the activity.
		BFProviderFactory.createBFProvider().registerCallback(this);
		ExitApplication.getInstance().addActivity(this);

		mSettings = PreferenceManager.getDefaultSharedPreferences(DrawPad.this);

		stateHeight = PGUtil.getStateHeightBySetting(this);
		// Reset so that the touch-up handler in initView keeps the size and alpha bar hidden until
		// something turns the flag on.
		PGUtil.isShowSizeAlpha = false;
		initView();
		getView();
		// HistoryTextRecod sends message 5 through this handler when text history changes;
		// onDestroy clears it again.
		HistoryTextRecod.mHandler = handler;
	}

	/**
	 * Builds every view. Two full-screen canvases are stacked, with the BackView in paintview2 and
	 * the ChatView in paintview1, and both share one SoundsMgr. The order matters: paintView2 must
	 * exist before the piano thread starts, and the view bitmaps are read only after both views
	 * are built.
	 */
	private void initView(){
		setContentView(R.layout.drawpad);

		drawCleanButton = findViewById(R.id.note_pickcolor_tab);
		drawCleanButton.setOnClickListener(this);

		mPickImage = (ImageView) findViewById(R.id.pickcolor_image);
		// The colour-pick tab is reused as the clear button: its icon and text change, and its
		// colour swatch is hidden.
		mPickImage.setImageResource(R.drawable.talk_delete_normal);
		mPickColor = (ImageView) findViewById(R.id.pickcolor_color);
		mPickColor.setVisibility(View.INVISIBLE);
		mPickText = (TextView) findViewById(R.id.pickcolor_text);
		mPickText.setText(R.string.clear_text);
		mInputView = (TextView)findViewById(R.id.note_one_back);
		mInputView.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.talk_input_normal), null, null);
		mInputView.setText(R.string.input_text_title);
		mInputView.setOnClickListener(this);
		size_seekbar = (SeekBar) findViewById(R.id.size_seekbar);
		// Both seek bars start from the shared RecordPaintInstance, so settings carry over from
		// other drawing screens.
		size_seekbar.setProgress(RecordPaintInstance.getInstance().size);
		alpha_seekbar = (SeekBar) findViewById(R.id.alpha_seekbar);
		alpha_seekbar.setProgress(RecordPaintInstance.getInstance().alpha);

		mMoreView = (TextView) findViewById(R.id.note_mood_tab);
		mMoreView.setOnClickListener(this);
		bottomBar = findViewById(R.id.note_bottom_bar);
		drawBlur = findViewById(R.id.draw_blur);
		drawBlur.setOnClickListener(this);
		PGUtil.setLayoutClick(this);

		ChatFragment cFragment = (ChatFragment) getSupportFragmentManager()
				.findFragmentById(R.id.chat_fragment);
		cFragment.setTitle(Integer.valueOf(R.string.space));
		cFragment.setTitleLow(0);

		mShowhistroy = (ImageView) findViewById(R.id.showhistroy);
		mShowhistroy.setOnClickListener(this);
		mTalkListView = (ListView) findViewById(R.id.talklistview);

		mTalkListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						mHistroyAdaper.showAction(arg2);
					}
				});

		// Display size in pixels; it sizes both canvases and is used by the screenshot layout and
		// the chess board.
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		faceButton = (ImageView) findViewById(R.id.mface);
		faceButton.setOnClickListener(this);
		mNameText = (TextView) findViewById(R.id.mname);
		verification = (TextView) findViewById(R.id.verification);
		mPaint2 = createPaint(screenHeight);
		soundsMgr = new SoundsMgr(DrawPad.this, 2);

		// 背景
		paintView2 = new BackView(this, screenWidth, screenHeight, mPaint2,
				soundsMgr, null,true);
		// Piano sounds load off the UI thread; the runnable attaches them to paintView2, so it
		// starts once paintView2 is assigned.
		Thread thread1 = new Thread(new myPainoRunnable());
		thread1.start();
		paintView2.setBackgroundColor(Color.TRANSPARENT);
		paintView2.getHolder().setFormat(PixelFormat.TRANSPARENT);

		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.paintview2);
		layout2.addView(paintView2);

		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.paintview1);
		mPaint = createPaint(screenHeight);
		sizeListener = new PaintSeekBarListener(DrawPad.this,mPaint);
		paintView = new ChatView(this, screenWidth, screenHeight, mPaint,
				soundsMgr, null, null);
		paintView.setyTran(stateHeight);
		// Read after both constructors have run, because the views create their bitmaps there.
		mbmap1 = paintView.mBitmap; mbmap2 = paintView2.mBitmap;
		paintView.setmGestureListener(this);
		// Returns false so ChatView still gets every event. Only ACTION_UP is checked, to show or
		// hide the size and alpha bar after a stroke.
		paintView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(PGUtil.isShowSizeAlpha)
					  PGUtil.showSizeAlphaSeekbar(mContext,sizeListener, bottomBar);
					else
					  PGUtil.dismissSizeAlphaSeekbar();
				}
				return false;
			}
		});
		paintView.setBackgroundColor(Color.TRANSPARENT);
		layout1.addView(paintView);
		// The front view's background alpha is set to 150 out of 255.
		paintView.getBackground().setAlpha(150);
		paintView.recordSceenSize(screenWidth, screenHeight);
		paintView.requestFocus();
		paintView.setFocusable(true);
		size_seekbar.setOnSeekBarChangeListener(sizeListener);
		alpha_seekbar.setOnSeekBarChangeListener(sizeListener);

		// Adds the size and alpha bars once the layout is ready
		handler.postDelayed(new Runnable() {
			@Override
			public void run(){
				// Reads the status height again into a local; the bars use it to place themselves.
				// The MyBar type argument is 0 for size and 1 for alpha.
				int stateHeight = PGUtil.getStateHeightBySetting(DrawPad.this);
				size_layout = (RelativeLayout) findViewById(R.id.size_layout);
				MyBar mSizeBar = new MyBar(DrawPad.this, RecordPaintInstance.getInstance().size,
						stateHeight, R.drawable.seekbar_thumb_s,0,size_layout);
				size_layout.addView(mSizeBar);
				alpha_layout = (RelativeLayout) findViewById(R.id.alpha_layout);
				MyBar mAlphaBar = new MyBar(DrawPad.this, RecordPaintInstance.getInstance().alpha,
						stateHeight,R.drawable.seekbar_thumb_o,1,alpha_layout);
				alpha_layout.addView(mAlphaBar);

			}
		}, 500);
	}

	/**
	 * Each call also resets the shared mask filter to 0. The paint is a rounded, antialiased
	 * stroke; its colour, alpha and width are set later in setPaintColorWidth.
	 */
	private Paint createPaint(int screenHeight){
		RecordPaintInstance.getInstance().paintMaskFilter = 0;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	/**
	 * Cuts the name at the first SPLIT_TAG: "Ann#*#**#*#x" becomes "Ann". A null or untagged name
	 * is returned unchanged.
	 */
	private String getName(String name) {
		if (name != null && name.contains(SPLIT_TAG)) {
			int end = name.indexOf(SPLIT_TAG);
			name = name.substring(0, end);
		}
		return name;
	}

	/**
	 * Same cut as getName. An untagged name that contains the server suffix is replaced by the
	 * stored personal name for the current mContact's jid, and null becomes "".
	 */
	private String geNickName(String name) {
		if (name != null && name.contains(SPLIT_TAG)) {
			int end = name.indexOf(SPLIT_TAG);
			name = name.substring(0, end);

		} else {
			if (name != null && name.contains("@im-host.example")) {
				name = DBAdapter.getInstance(this).getPersonalName(
						mContact.getJID());
			}
			if(name == null){
				name = "";
			}
		}

		return name;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here so that it can be unregistered in onStop()
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		registerReceiver(myReceiver, filter);

		// finishReceiver stays registered until onDestroy. Any broadcast with an action named
		// after this class closes the chat and finishes the activity.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.ali.painting.ui.DrawPad");
		registerReceiver(finishReceiver,iFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(TAG, "------onResume------");
		Log.d(TAG, "onResume flag==" + flag);
		// Skipped when coming back from one of this pad's own sub-screens, so the drawing, contact
		// and service binding stay as they were.
		if (!flag) {
			isSoundEffect = mSettings.getBoolean("sount_effects", true);
			paintView.invalidate();
			paintView2.invalidate();
			// The contact is rebuilt from the intent data each time; onNewIntent calls setIntent
			// first, so a new contact replaces the old one here.
			mContact = new Contact(getIntent().getData());
			if (mContact.getJID() != null) {
				Log.d(TAG, "onResume jid==" + mContact.getJID());


				// History is read from storage off the main thread. The contact's part is queued
				// on the executor, and the user's part is drawn on this thread.
				new Thread() {
					@Override
					public void run() {
						drawHistroy(mContact.getJID());
					}
				}.start();
				try {
					// Restores the back view's colour and size saved for this jid in onDestroy;
					// the first matching entry wins.
					if(UIHelper.mPaintSet != null){
						for (int i1 = 0; i1 < UIHelper.mPaintSet.size(); i1++) {
							if (UIHelper.mPaintSet.get(i1).jid
									.equals(mContact.getJID())) {

								paintView2
										.setPaintColor(UIHelper.mPaintSet.get(i1).color);
								paintView2
										.setCurrSize(UIHelper.mPaintSet.get(i1).size);
								break;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				SingleThread.getInstance().setIschangeChat(false);
				if (!mBinded) {
					bindService(SERVICE_INTENT, mConn, BIND_AUTO_CREATE);
					mBinded = true;
				}

				// A fresh log for every session: text from an earlier contact is not carried over.
				sb = new StringBuilder();
			}

		}

	}
	/**
	 * Clearing flag makes the onPause that follows close the chat, even if a sub-screen had set
	 * it.
	 */
	@Override
	public void onBackPressed() {

		flag =false;
		super.onBackPressed();
	}
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		unregisterReceiver(myReceiver);
	}

	/**
	 * Saves the back view's colour and size per jid, releases both canvases and the sounds, and
	 * resets the shared paint mode and mask filter so that the next pad starts in normal mode.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "--------onDestroy--------");
		RecordPaintInstance.getInstance().paintMaskFilter = 0;
		RecordPaintInstance.getInstance().paintMode = 0;
		unregisterReceiver(finishReceiver);
		PGUtil.isShowSizeAlpha = false;
		PGUtil.dismissSizeAlphaSeekbar();
		dismissMore();
		// The binding may already have been released by closeChat in onPause; mBinded prevents a
		// second unbindService.
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
		}
		// Any exception here, such as from a null mContact, is caught so that the views, sounds
		// and bitmaps below are still released.
		try {
			boolean is = false;
			// Every entry with this jid is updated; if none matches, or the list is empty, a new
			// PaintInfo is appended.
			if(UIHelper.mPaintSet.size() != 0){
				for (int i = 0; i < UIHelper.mPaintSet.size(); i++) {
					if (UIHelper.mPaintSet.get(i).jid.equals(mContact.getJID())) {
						is = true;
						UIHelper.mPaintSet.get(i).color = paintView2.getPaintColor();
						UIHelper.mPaintSet.get(i).size = paintView2.getCurrSize();
						Log.d(TAG, "onDestroy22 -->" + paintView2.getCurrSize());
					}
				}
				if (!is) {

					PaintInfo in = new PaintInfo();
					in.color = paintView2.getPaintColor();
					in.jid = mContact.getJID();
					in.size = paintView2.getCurrSize();
					Log.d(TAG, "onDestroy33 -->" + in.size);
					UIHelper.mPaintSet.add(in);

				}
			}else{
				PaintInfo in = new PaintInfo();
				in.color = paintView2.getPaintColor();
				in.jid = mContact.getJID();
				in.size = paintView2.getCurrSize();
				Log.d(TAG, "onDestroy11 -->" + in.size);
				UIHelper.mPaintSet.add(in);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The views are nulled after release; myPainoRunnable checks for null before attaching
		// sounds.
		paintView.release();
		paintView2.clear();
		paintView = null;
		paintView2 = null;
		if(soundsMgr!=null){
			soundsMgr.close();
		}

		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		HistoryTextRecod.mHandler = null;
		((ExecutorService) executor).shutdown();
		ExitApplication.getInstance().removeActivity(this);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
			mIconBitmap.recycle();
			mIconBitmap = null;
		}

	}

	/**
	 * The chat is closed whenever the user leaves, unless a sub-screen of this pad was opened.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "--------onPause-------");
		super.onPause();
		MobclickAgent.onPause(this);
		if (!flag) {
			closeChat();
		}

	}

	/**
	 * If a sub-screen was left open with the chat still running, that chat is closed before the
	 * new intent is taken.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (flag) {
			flag = false;
			closeChat();
		}
		// onResume, which runs next with flag now false, reads the contact from this new intent.
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Moves the message listener from the previous chat to the chat for the given contact, clears
	 * its notification and shows its OTR state. It prefers the roster's Contact over the one
	 * passed in, copies over any selected resource, then replays the messages the chat has queued.
	 */
	private void changeCurrentChat(Contact contact) throws RemoteException {
		// 关闭前一个聊天窗口，然后打开一个新的聊天窗口
		if (mChat != null) {
			mChat.setOpen(false);
			mChat.removeMessageListener(mMessageListener);
		}

		mChat = mChatManager.getChat(contact);

		if (mChat != null) {
			mChat.setOpen(true);
			mChat.addMessageListener(mMessageListener);
			mChatManager.deleteChatNotification(mChat);
			updateOtrInformations(mChat.getOtrStatus());
		}
		if (mRoster != null) {
			mContact = mRoster.getContact(contact.getJID());
		}

		String res = contact.getSelectedRes();
		if (mContact == null) {
			mContact = contact;
		}
		// An empty resource means none was chosen, so the contact's own resource is kept.
		if (!"".equals(res)) {
			mContact.setSelectedRes(res);
		}
		updateContactInformations();
		playRegisteredTranscript();
	}

	/**
	 * Replays messages the service queued while the pad was closed. JSON bodies with btype are
	 * handled one by one. Stroke bodies containing "00000|" but not "800000" are joined with "|"
	 * and drawn onto paintView2 as one task.
	 */
	private void playRegisteredTranscript() throws RemoteException {
		mListMessages.clear();
		if (mChat != null) {
			mChat.setOpen(true);
			List<com.ali.painting.service.Message> remainMsgList = mChat.getMessages();
			StringBuffer allMsg = new StringBuffer();
			for (com.ali.painting.service.Message m : remainMsgList) {
				// &quot; is unescaped so that the body parses as JSON.
				String msgbody = m.getBody().replaceAll("&quot;", "\"");
				if (msgbody.contains("btype\":")) {
					processBTypeMsg(msgbody);
				} else if (msgbody.contains("00000|") && !msgbody.contains("800000")) {
					allMsg.append(msgbody).append("|");
				}
			}
			// The final "|" is dropped before parsing: bodies "x" and "y" build "x|y|", of length
			// 4, and substring(0, 3) gives "x|y".
			int i = allMsg.length();
			if (i > 0) {
				int[] du = PGUtil.getIntArrayByString(allMsg.substring(0, i - 1));
				Log.i(TAG,"-------------->allMsg:"+allMsg);
				Log.d(TAG,"1020");
				executor.execute(new DrawT(paintView2, du));
			}
		}
	}

	private void updateContactInformations() {
		String name = mContact.getName();
		String res = mContact.getSelectedRes();
		if (!"".equals(res)) {
			new StringBuilder(String.valueOf(name)).append("(").append(res).append(")")
					.toString();
		}
	}

	/**
	 * ENCRYPTED, FINISHED and AUTHENTICATED have their own texts; any other value, including null,
	 * shows the plain-text state.
	 */
	private void updateOtrInformations(String otrState) {
		String text;
		if ("ENCRYPTED".equals(otrState)) {
			text = getString(R.string.chat_otrstate_encrypted);
		} else if ("FINISHED".equals(otrState)) {
			text = getString(R.string.chat_otrstate_finished);
		} else if ("AUTHENTICATED".equals(otrState)) {
			text = getString(R.string.chat_otrstate_authenticated);
		} else {
			text = getString(R.string.chat_otrstate_plaintext);
		}
		if (mContactOtrState != null) {
			mContactOtrState.setText(text);
		}
	}

	/**
	 * A null id is treated as "". The provider is read only when the id differs from the one
	 * shown, and the same drawable is used as both background and image.
	 */
	private void updateContactStatusIcon(String avatarId) {
		Log.i(TAG,"-------updateContactStatusIcon------avatarId1:"+avatarId);
		if (mCompact) {
			return;
		}

		String id = avatarId;
		if (id == null) {
			id = "";
		}
		if (!id.equals(mCurrentAvatarId)) {
			Drawable avatar = getAvatarDrawable(id);
			faceButton.setBackgroundDrawable(avatar);
			faceButton.setImageDrawable(avatar);
			mCurrentAvatarId = id;
			Log.i(TAG,"-------updateContactStatusIcon------avatarId2:"+avatarId);
		}
	}

	/**
	 * Get a drawable for avatar display
	 * 
	 * @param avatarId the avatar id
	 * @return The Drawable corresponding to the avatar id, a transparent
	 *         Drawable if id is empty or the avatar can't be read
	 */
	private Drawable getAvatarDrawable(String avatarId) {
		Drawable avatarDrawable = null;
		if (!"".equals(avatarId)) {
			Uri uri = AvatarProvider.CONTENT_URI.buildUpon()
					.appendPath(avatarId).build();
			InputStream in = null;
			try {
				// The inner finally closes the stream even when createFromStream throws; the outer
				// catch also covers an IOException from close.
				try {
					in = getContentResolver().openInputStream(uri);
					avatarDrawable = Drawable.createFromStream(in, avatarId);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "Error while setting the avatar", e);
			}
		}
		if (avatarDrawable == null) {
			avatarDrawable = getResources().getDrawable(R.drawable.transparent);
		}
		return avatarDrawable;
	}

	/**
	 * Compares actionId with KEYCODE_BACK; on a match it sends an empty type 0 message and reports
	 * the action as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == KeyEvent.KEYCODE_BACK) {
			sendMessage(0, "");
			result = true;
		}
		return result;
	}
	
	/**
	 * The separator that getName and geNickName cut roster names at.
	 */
	private final static String SPLIT_TAG = "#*#**#*#";

	/**
	 * Type 1 sends a live stroke, only when real-time sending is on. Type 2 flushes the stroke
	 * buffer without that check; closeChat uses it. Type 0 sends content as given, and any other
	 * type sends an empty body. Strokes are also written to history on the executor. The chat is
	 * created on demand, and any failure is printed, not thrown.
	 */
	public void sendMessage(int type, String content) {
		try {
			String inputContent = "";
			if (type == 1) {
				if (!isRealTimeSend) {
					return;
				}
				// Returns only when both are missing; with a manager but no chat, the chat is
				// created further down.
				if (mChat == null && mChatManager == null) {
					return;
				}
				// Encodes the first currDUSize entries of the shared stroke buffer
				// UIHelper.currDU1 as a string.
				inputContent = PGUtil.getStringByIntArray(UIHelper.currDU1,
						paintView.currDUSize);

				String jid = getNameFromJID(mContact.getJID());

				// getNameFromJID returns null only when the contact has no jid.
				if (jid == null) {
					return;
				}

				executor.execute(new myRunnable(jid, inputContent));
				// Resets after the string has been built and queued, so the next stroke starts
				// with an empty buffer.
				paintView.resetCurrDU();

			} else if (type == 2) {

				inputContent = PGUtil.getStringByIntArray(UIHelper.currDU1,
						paintView.currDUSize);
				String jid = getNameFromJID(mContact.getJID());
				if (jid == null) {
					return;
				}
				executor.execute(new myRunnable(jid, inputContent));

				paintView.resetCurrDU();
			} else if (type == 0) {
				inputContent = content;
			}
			// Addressed to the contact's jid with its resource, with message type 200.
			com.ali.painting.service.Message msgToSend = new com.ali.painting.service.Message(
					mContact.getJIDWithRes(), 200);
			msgToSend.setBody(inputContent);
			if (mChat == null && mChatManager != null) {
				mChat = mChatManager.createChat(mContact, mMessageListener);
				mChat.setOpen(true);
			}
			mChat.sendMessage(msgToSend);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles three service events. An HHCC word list (hhcctype 1) offers up to three words to
	 * draw. Event 1012, a privilege order result, is forwarded to handler message 8. Personal info
	 * is stored in the database, and a new face URL is passed to handler message 6. A JSON error
	 * stops processing of that event.
	 */
	@Override
	public void handleEvent(GameResponse gResponse) {
		try {
			if (JsonContentMgr.BUSI_TYPE_HHCC == gResponse.event) {
				int hhcctype = gResponse.jsonContent.getInt("hhcctype");
				if (1 == hhcctype) {
					JSONArray wList = gResponse.jsonContent.getJSONArray("wlist");
					int wsize = wList.length();
					wInfos = new ArrayList<WordsInfo>();
					for (int i = 0; i < wsize; i++) {
						JSONObject tmpJB = wList.getJSONObject(i);
						WordsInfo oneWord = new WordsInfo();
						oneWord.wId = tmpJB.getInt("wId");
						oneWord.wtext = tmpJB.getString("wtext");
						oneWord.wmore1 = tmpJB.getString("wmore1");
						oneWord.wmore2 = tmpJB.getString("wmore2");
						oneWord.wscore = tmpJB.getInt("wscore");
						wInfos.add(oneWord);
					}
					// 选择要画的主题
					if (wInfos.size() > 1) {
						// Shown only for two or more words; with exactly two, the third button's
						// label is null and AlertDialog leaves it hidden.
						new AlertDialog.Builder(this).setMessage("请选择你要画的题目")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton(
										wInfos.get(0).showWords(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												selectedWords(0);

											}
										})
								.setNeutralButton(
										wInfos.get(1).showWords(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												selectedWords(1);
											}
										})
								.setNegativeButton(
										wInfos.size() > 2 ? wInfos.get(2).showWords() : null,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												selectedWords(2);
											}
										}).show();

					}
				}
				return;
			}
			// Event 1012 answers reqOrderProps from the privilege dialog; the UI part runs in
			// handler case 8.
			if(1012 == gResponse.event){
		
				String spcode = gResponse.jsonContent.getString("spcode");
				int privilegeCode = gResponse.jsonContent.getInt("resultcode");
				Message msg = Message.obtain();
				msg.what = 8;
				msg.arg1 = privilegeCode;
				msg.obj = spcode;
				handler.sendMessage(msg);
				return;
			}
			if(JsonContentMgr.BUSI_TYPE_INFO == gResponse.event){//个人信息
				Log.i(TAG,"1011,jsonContent.toString()--->"+gResponse.jsonContent.toString());
				PersonalInfo info = new PersonalInfo();
				
				info.setAge(gResponse.jsonContent.getInt("age"));
				info.setGender(gResponse.jsonContent.getInt("gender"));
				info.setjId(gResponse.jsonContent.getString("jid"));
				info.setNickName(gResponse.jsonContent.getString("nickname"));
				info.setOnOff(gResponse.jsonContent.getInt("onoff"));
				info.setPoints(gResponse.jsonContent.getInt("points"));
				info.setSign(gResponse.jsonContent.getString("sign"));
				info.setZone(gResponse.jsonContent.getString("zone"));
				Log.i(TAG,info.toString());
				if(gResponse.jsonContent.has("face")){
					String url = gResponse.jsonContent.getString("face");
					info.setUrl(url);
					Log.d(TAG, "handleEvent url==" + url);
					Log.d(TAG, "handleEvent mUrl==" + mUrl);
					// A URL needs more than 4 characters and must differ from the last one to be
					// loaded; mUrl is updated even when it is not loaded.
					if(url != null && url.length() > 4 && !url.equals(mUrl)){
						Message msg = new Message();
						msg.what = 6;
						msg.obj = url;
						handler.sendMessage(msg);
					}
					mUrl = url;
				}
				DBAdapter.getInstance(mContext).insertPersonalInfo(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the chosen word, wipes the front layer to transparent and the back to white, then
	 * sends the word to the contact as start-guess JSON. If wInfos is null, the word already in
	 * currWord is sent.
	 */
	private void selectedWords(int swIndex) {
		if (wInfos != null) {
			currWord = wInfos.get(swIndex);
		}
		mbmap1.eraseColor(Color.TRANSPARENT);
		mbmap2.eraseColor(Color.WHITE);
		sendMessage(0, JsonContentMgr.startGuess(currWord.wtext, currWord.wmore1,
				currWord.wmore2));
	}

	public void setRealSend(boolean realSend) {
		isRealTimeSend = realSend;
	}

	/**
	 * Parses a JSON body with a btype field. HOT_QLIST appends a text line to the chat log and
	 * schedules its display. HHCC with hhcctype 2 takes the contact's word and starts a new round.
	 */
	public void processBTypeMsg(String msgbody) {
		/* 处理btype类消息 */
		try {
			JSONObject jcontent = (JSONObject) new JSONTokener(msgbody)
					.nextValue();
			switch (jcontent.getInt("btype")) {
			// Each text line is prefixed with the friend's remark, or with the name cut at
			// SPLIT_TAG. Name "Ann" and qtext " hi " give "Ann:hi\n"; with no contact jid, the
			// friend string is used as the prefix.
			case JsonContentMgr.BUSI_TYPE_HOT_QLIST:
				jcontent.getInt("qId");
				String qtext = jcontent.getString("qtext");
				String body = qtext.trim();
				if (body != null) {
					// Something is now on the pad to clear, so the clear button is enabled again.
					drawCleanButton.setEnabled(true);
				}

				if (mContact != null && mContact.getJID() != null) {
					String friendName = mContact.getName();
					if (PGUtil.friendRemarkMap.containsKey(mContact.getJID())) {
						String remark = PGUtil.friendRemarkMap
								.get(mContact.getJID());
						if (remark != null && !"".equals(remark)) {
							remark += ":" + body + "\n";
							sb.append(remark);
						} else {
							friendName = getName(friendName);
							friendName += ":" + body + "\n";
							sb.append(friendName);
						}

					} else {
						friendName = getName(friendName);
						friendName += ":" + body + "\n";
						sb.append(friendName);
					}
				} else {
					String friend = getResources().getString(R.string.friend);
					friend += body + "\n";
					sb.append(friend);
				}

				// The 200 ms delay lets the log update before message 5 shows the history list.
				handler.sendEmptyMessageDelayed(5, 200);

				break;

			case JsonContentMgr.BUSI_TYPE_HHCC:
				int hhcctype = jcontent.getInt("hhcctype");

				switch (hhcctype) {
				// The contact picked the word: both canvases are wiped as in selectedWords, and a
				// 60-second countdown with 1-second ticks starts.
				case 2:
					currWord = new WordsInfo();
					currWord.wtext = jcontent.getString("wtext");
					currWord.wmore1 = jcontent.getString("wmore1");
					currWord.wmore2 = jcontent.getString("wmore2");
					mbmap1.eraseColor(Color.TRANSPARENT);
					mbmap2.eraseColor(Color.WHITE);

					CountDownTimer timer = new CountDownTimer(60000, 1000) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {

						}
					};
					timer.start();
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the pad layout as "<millis>screen.jpg" at JPEG quality 90 under
	 * sd/huaba/common/screen/. photoName is kept for showShareDialog. Missing directory levels
	 * are created.
	 */
	private boolean shot(String sd) {
		// Initialised before the try so that the OutOfMemoryError and finally blocks can recycle a
		// partly built bitmap.
		Bitmap bmp = null;
		View view = findViewById(R.id.drawpad_layout);
		try {
			// Forces a full-screen layout so the drawing cache covers the whole pad; createBitmap
			// copies the cache, which is then disabled in finally.
			view.layout(0, 0, screenWidth, screenHeight);
			view.setDrawingCacheEnabled(true);
			bmp = Bitmap.createBitmap(view.getDrawingCache());

			File dir = new File(sd + "/huaba/common/screen/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			photoName = System.currentTimeMillis() + "screen.jpg";
			File file = new File(sd + "/huaba/common/screen/" + photoName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			return true;
		} catch (Exception ex) {
			// Any I/O or other exception is broadcast as a storage write error and gives false.
			sendBroadcast(new Intent("write.sdcard.error.action"));
			Log.e(TAG, "Exception", ex);
			return false;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			System.gc();
		}finally {
			// The invitation code, which share item 3 makes visible before sending message 2, is
			// hidden again after the capture, so it appears only in the saved image.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			verification.setVisibility(View.GONE);
			view.setDrawingCacheEnabled(false);
		}
		return false;
	}

	/**
	 * Dispatches the pad's buttons. Handlers that open an own sub-screen set flag to true first,
	 * so onPause keeps the chat open.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.palette_relative:
			showColorPickerDialog(true);
			pickColor();
			break;
		// The eraser is the shared colour 0xFF888888, which setPaintColorWidth recognises and
		// turns into a clearing paint.
		case R.id.eraser_relative:
			RecordPaintInstance.getInstance().color = eraser;
			pickColor();
			break;

		case R.id.draw_blur:
			blurMode();
			break;
		// flag keeps the chat bound while the personal page is open.
		case R.id.mface:
			flag = true;
			showPersonalPage();
			break;

		// Toggles the text history list. Without a contact jid, the deleted-friend dialog is shown
		// instead.
		case R.id.showhistroy:

			if (mContact == null || mContact.getJID() == null) {
				showConfirmExitDialog();
				return;
			}
			if (mTalkListView.getVisibility() == View.GONE) {
					Log.d(TAG, "View.GONE");
					mTalkListView.setVisibility(View.VISIBLE);
					mShowhistroy.setImageResource(R.drawable.histroy_recors_hide);
					if (mHistroyAdaper == null){
						mHistroyAdaper = new HistroyAdaper(this,getNameFromJID(mContact.getJID()));
					}
					mHistroyAdaper.notifyChanged();

					mTalkListView.setAdapter(mHistroyAdaper);
					if (mHistroyAdaper.getCount() > 0)
						mTalkListView.setSelection(mHistroyAdaper.getCount() - 1);
					showSeekBar();

			} else if (mTalkListView.getVisibility() == View.VISIBLE) {
					Log.d(TAG, "View.VISIBLE");
					mTalkListView.setVisibility(View.GONE);
					mShowhistroy.setImageResource(R.drawable.histroy_recors_show);
			}
			break;
			// Opens text input unless the text dialog is already showing; the result arrives in
			// onActivityResult with result code 3.
			case R.id.note_one_back://input_text
				flag = true;
				if(inputTextDialog == null || !inputTextDialog.isShowing()){
					Intent in = new Intent(this,TextInputActivity.class);
					startActivityForResult(in, 0);
				}
				break;
			case R.id.note_pickcolor_tab:
				// The button stays disabled until something is drawn again, received or restored;
				// those paths re-enable it.
				drawCleanButton.setEnabled(false);
				paintView.drawClean(Color.TRANSPARENT);
				sb.delete(0, sb.length());
				if (mTalkListView != null && mTalkListView.getVisibility() == View.VISIBLE) {
					Log.d(TAG, "View.VISIBLE");
					mTalkListView.setVisibility(View.GONE);
					mShowhistroy.setImageResource(R.drawable.histroy_recors_show);
				}
				break;
			// The pop window is built on first use. Row 0 of each array holds icons and row 1
			// holds labels, in the same order as itemClickListener's positions: history, gobang,
			// piano, share.
			case R.id.note_mood_tab:
				if(paintPop == null){
					int[][] baseFunc = {{R.drawable.talk_history_selector,R.drawable.talk_gobang_selector,R.drawable.talk_piano_selector
							,R.drawable.base_share_selector},
							{R.string.history,R.string.go_bang,R.string.remote_piano,R.string.share}};
					int[][] paintFun = {{R.drawable.blur,R.drawable.paint_fun_line,R.drawable.paint_fun_kettle_selector,
							R.drawable.paint_leaf,R.drawable.paint_fun_palette_selector},
							{R.string.blur_paint,R.string.draw_line,R.string.per_paint_kettle,R.string.expend_paint,R.string.per_palette}};

					paintPop = new PaintPopWindow(mContext, 1, baseFunc, paintFun, itemClickListener,this);
				}
				paintPop.show(bottomBar,mMoreView.getHeight());
				PGUtil.dismissSizeAlphaSeekbar();
			break;
		}

	}

	private void dismissMore(){
		if(paintPop!=null){
			paintPop.dismiss();
		}
	}

	/**
	 * isPaint edits the stroke colour with the current size; otherwise it edits brushColor with
	 * size -1. Only one picker is shown at a time. Each chosen colour is saved to the used-colour
	 * file, the recent grid is refreshed, and the swatch is tinted with the stroke colour.
	 */
	private void showColorPickerDialog(final boolean isPaint){
		int color;
		int size;
		if(isPaint){
			color	= RecordPaintInstance.getInstance().color;
			size = RecordPaintInstance.getInstance().size;
		}else{
			color = RecordPaintInstance.getInstance().brushColor;
			size = -1;
		}
		if(dialog == null || !dialog.isShowing()){
			dialog = new ColorPickerDialog(mContext,
					color, size, new OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					if (isPaint) {
						RecordPaintInstance.getInstance().color = color;
						int size = RecordPaintInstance.getInstance().size;
					}
					else {
						RecordPaintInstance.getInstance().brushColor = color;
					}
					ColorUtil.WriteColortoFile(mContext,color+"");
					refreshUsedColor();
					mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				}
			}, isPaint);
			dialog.show();
		}
	}
	/**
	 * Turns off whichever special mode is on: mode 1 (blur) and mode 3 (leaf) go back to 0 and
	 * their views are reset; mode 2 is toggled off through showLineBtn. Mode 0 is left as it is.
	 */
	private void blurMode(){
		if(RecordPaintInstance.getInstance().paintMode == 1){
			RecordPaintInstance.getInstance().paintMode = 0;
			blurPaint();
			PGUtil.showToast(this,R.string.normal_draw_mode);
		}else if(RecordPaintInstance.getInstance().paintMode == 3){
			RecordPaintInstance.getInstance().paintMaskFilter = 0;
			RecordPaintInstance.getInstance().paintMode = 0;
			leafPaint();
			PGUtil.showToast(this,R.string.normal_draw_mode);
		}else if(RecordPaintInstance.getInstance().paintMode == 2){
			showLineBtn();
		}
	}

	/**
	 * Looks the contact up again in the roster. If it is missing, or the service is not bound, the
	 * deleted-friend dialog is shown.
	 */
	private void showPersonalPage(){
		try {
			if(mRoster != null){
				// mContact is replaced by the lookup result, which may be null.
				mContact = mRoster.getContact(mContact.getJID());
				if(mContact != null){
					Intent intent  = new Intent(this,PersonalPageActivity.class);
					intent.putExtra("jid", mContact.getJID());
					intent.putExtra("addfriend",false);
					intent.putExtra("draw",true);
					startActivity(intent);
				}else{
					showConfirmExitDialog();
				}
			}else{
					showConfirmExitDialog();
			}
		} catch (Exception e) {
				showConfirmExitDialog();
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("devuser", "onActivityResult");
		if(data != null){

			// Switches on resultCode, not requestCode; only Text_INTENT_RESULT (3) with non-null
			// data is handled.
			switch (resultCode) {
			case Text_INTENT_RESULT:
				Log.d(TAG, "Text_INTENT_RESULT");
				try {
					sb.append(data.getStringExtra("text"));
					Log.i(TAG, "2777 data.text ==" + data.getStringExtra("text"));
					Log.i(TAG, "2777 data.msg ==" + data.getStringExtra("msg"));
					// The "text" extra goes into the local log and the "msg" extra is stored in
					// text history and sent to the contact as setText JSON.
					executor.execute(new myTextRunnable(getNameFromJID(mContact.getJID()), data.getStringExtra("msg")));
					String content = JsonContentMgr.setText("0",data.getStringExtra("msg"));
					drawCleanButton.setEnabled(true);
					sendMessage(0, content);
				} catch (Exception e) {
					Log.e(TAG, "Text_INTENT_RESULT e" + e);
				}

				break;

			default:
				break;
			}
		}
	}

	private ColorPickerDialog dialog;

	/**
	 * Applies colour, alpha and width to the front paint. Width is always set, while alpha is
	 * applied only for values 1 to 255.
	 */
	private void setPaintColorWidth(int color, float size, int alpha) {
		// The same int as the eraser field 0xFF888888. With alpha 0 and DST_IN, the stroke keeps
		// destination pixels scaled by source alpha, which is 0, so it clears what it covers.
		if (-7829368 == color) {//eraser paint
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_IN));
		} else {
			mPaint.setXfermode(null);
			mPaint.setColor(color);
			// Alpha 0 or out of range leaves the alpha that setColor took from the colour.
			if(alpha > 0 && alpha < 256){
				mPaint.setAlpha(alpha);
			}
		}
		mPaint.setStrokeWidth(size);
	}

	/**
	 * Built once and reused; the single button only dismisses it.
	 */
	private void showConfirmExitDialog() {
		if (mDialog == null) {
			mDialog = new CommonDialog(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.one_button_dialog, null);
			View confirm = contentView.findViewById(R.id.confirm_button);
			((TextView) contentView.findViewById(R.id.sd_text)).setText(R.string.friend_has_delete);
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setContentView(contentView);
			mDialog.setCancelable(true);
			mDialog.show();
		} else {
			mDialog.show();
		}
	}

	/**
	 * Handles the pop window's base function list. Position 0 opens the history screen and
	 * finishes, with flag false so the chat closes. Position 1 draws chess, position 2 opens the
	 * piano or asks to buy it, and position 3 shares a screenshot. The pop window is dismissed
	 * afterwards, except on the early returns.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			switch (parent.getId()) {
				case R.id.other_func_listview:
					switch (position) {
					case 0:
						if (mContact != null) {
							flag = false;
							intent = new Intent(DrawPad.this,FriendHistoryActivity.class);
							intent.putExtra("jid", getNameFromJID(mContact.getJID()));
							intent.putExtra("contactJID",getIntent().getData().toString());
							intent.putExtra("name", mNameText.getText().toString());
							Log.i(TAG, "--------->mCurrentAvatarId:"+ mCurrentAvatarId);
							intent.putExtra("avatarId", mCurrentAvatarId);
							startActivity(intent);
							// Finishing here, with flag false, lets onPause close the chat and
							// release the binding.
							finish();

						} else {
							return;
						}
						break;
					case 1: //五子棋
						Log.d(TAG, "五子棋");
						flag = true;
						drawChess();
						break;
					case 2: // 钢琴
						flag = true;

						adapter = DBAdapter.getInstance(DrawPad.this);
						// Privilege "4" unlocks the piano. Without it, a purchase dialog costing
						// 100 points is shown, unless one is already open.
						if (adapter.isPrivilegeOpened("4")) {
							intent = new Intent(DrawPad.this,
									PianoActivity.class);
							// 联系人的jid
							intent.putExtra("jid", mContact.getJID());
							intent.setData(mContact.toUri());
							startActivity(intent);
							
						} else {
							if (privilegeDialog != null
									&& privilegeDialog.isShowing()) {
								return;
							}
								showprivilegeDialog(R.string.privilege_piano,
										"4", 100);
						}
						break;

					// A non-zero invitation code is overlaid on the pad so that the screenshot
					// taken for message 2 includes it.
					case 3:
						int code = mSettings.getInt("my_invitation_code",0);
						if(code != 0){
							verification.setVisibility(View.VISIBLE);
							verification.setText(""+code);
						}
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						break;
				}
				dismissMore();
				break;
			}

		}
	};

	/**
	 * A text chat entry kept in mListMessages. OnMessageListener merges back-to-back text from the
	 * same bare jid into the last entry.
	 */
	private class MessageText {
		private String mBareJid;
		private String mName;
		private String mMessage;
		private boolean mIsError;
		private Date mTimestamp;

		public MessageText(String bareJid, String name, String message,
				boolean isError, Date timestamp) {
			super();

			mBareJid = bareJid;
			mName = name;
			mMessage = message;
			mIsError = isError;
			mTimestamp = timestamp;
		}

		public String getBareJid() {
			return mBareJid;
		}

		public String getName() {
			return mName;
		}

		public String getMessage() {
			return mMessage;
		}

		public void setBareJid(String bareJid) {
			mBareJid = bareJid;
		}

		public void setName(String name) {
			mName = name;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		public boolean isError() {
			return mIsError;
		}

		public void setTimestamp(Date timestamp) {
			mTimestamp = timestamp;
		}

		public Date getTimestamp() {
			return mTimestamp;
		}
	}

	/**
	 * Runs when the chat service binds. It gets the roster and looks up the contact, and drops the
	 * jid from the recent-chat list if the contact is gone. Otherwise it updates the name, avatar
	 * and real-time mode, opens the chat through changeCurrentChat and loads the face picture.
	 */
	private final class HuaLiaoServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				// The roster is read only when ReqUtil accepts the facade; otherwise mContact is
				// kept as it came from the intent.
				if (ReqUtil.getInstance()
						.isFacadeNotNull(mXmppFacade, mContext)) {
					mRoster = mXmppFacade.getRoster();

				}

				String jid = mContact.getJID();

				if (mRoster != null) {
					mContact = mRoster.getContact(jid);
				}
				if (mContact == null) {
					ChatList.getInstance().removeJID(jid);
				} else {
					// the recent chats show the friend by his roster name, as ChatManagerAdapter's entries
					ChatList.getInstance().setListMap(jid, mContact.getName());
					int statucs = mContact.getStatus();
					String avatarId = mContact.getAvatarId();
					// Update the name only when the jid changed
					if (!mJid.equals(jid)) {
						mJid = jid;
						String friendName = mContact.getName();
						if (PGUtil.friendRemarkMap.containsKey(jid)) {
							String remark = PGUtil.friendRemarkMap.get(jid);
							if (remark != null && !"".equals(remark)) {
								mNameText.setText(remark);
							} else {
								mNameText.setText(geNickName(friendName));
							}
						} else {
							mNameText.setText(geNickName(friendName));
						}
					}

					updateContactStatusIcon(avatarId);

					// Status 500 turns real-time stroke sending on; any other status turns it off.
					if (500 == statucs) {
					
						setRealSend(true);
					} else {
						setRealSend(false);

					}
					if (mRoster != null) {
						mRoster.addRosterListener(mHuaLiaoRosterListener);
					}
					if (mXmppFacade != null) {
						mChatManager = mXmppFacade.getChatManager();
					}
					// A chat is created if none exists, then changeCurrentChat attaches the
					// listener and replays queued messages.
					if (mChatManager != null) {
						mChatManager.addChatCreationListener(mChatManagerListener);
						if (mChat == null) {
							mChat = mChatManager.createChat(mContact,
									mMessageListener);
							mChat.setOpen(true);
						}
						changeCurrentChat(mContact);
					}

					String url = DBAdapter.getInstance(DrawPad.this)
							.getPersonalUrl(mContact.getJID());
					Log.i(TAG, "===>onServiceConnected url==" + url);
					Log.i(TAG, "===>onServiceConnected mUrl==" + mUrl);
					if (mTalkListView != null
							&& mTalkListView.getVisibility() == View.VISIBLE) {// 列表显示隐藏
						mTalkListView.setVisibility(View.GONE);
						mShowhistroy.setImageResource(R.drawable.histroy_recors_show);
					}

					// An empty stored URL clears the face through message 7. A URL already in the
					// image cache is shown from the cache, and any other URL is loaded
					// asynchronously.
					if (url == null || url.equals("")) {
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					} else if (url.length() > 4 && !url.equals(mUrl)) {
						if (AsyncImageLoader.getInstance().ifURLExises(url)) {
							if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
								mIconBitmap.recycle();
								mIconBitmap = null;
							}
							mIconBitmap = AsyncImageLoader.getInstance().getBitmapByUrl(url);
							if (mIconBitmap == null) {
								faceButton.setImageResource(R.drawable.transparent);
							} else {
								faceButton.setImageBitmap(mIconBitmap);
							}
						} else {
							Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(url,new AsyncImageLoader.ImageCallBack() {
												@Override
												public void imageLoad(
														Bitmap b) {
													faceButton.setImageBitmap(b);
												}
											});
							faceButton.setImageBitmap(bitmap);
						}
						mUrl = url;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Only the listeners are removed; mRoster, mChatManager and mChat keep their references
		 * until closeChat clears them.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
			try {
				if (mRoster != null) {
					mRoster.removeRosterListener(mHuaLiaoRosterListener);
				}
				if (mChatManager != null) {
					mChatManager
							.removeChatCreationListener(mChatManagerListener);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * On the status-change broadcast, ReqUtil applies the new status through the current facade;
	 * it is registered in onStart and unregistered in onStop.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if ("chang.system.action".equals(intent.getAction())) {
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings,
							DrawPad.this);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Called on a binder thread. Messages from other senders are dropped, and the rest are handled
	 * on the main thread.
	 */
	private final class OnMessageListener extends IMessageListener.Stub {
		public void processMessage(IChat chat, final com.ali.painting.service.Message msg)
				throws RemoteException {
			final String fromBareJid = StringUtils.parseBareAddress(msg
					.getFrom());
			if (mContact.getJID().equals(fromBareJid)) {
				mHandler.post(new Runnable() {
					public void run() {
						// Type 400 bodies are stored as error entries.
						if (msg.getType() == 400) {
							mListMessages.add(new MessageText(fromBareJid,
									mContact.getName(), msg.getBody(), true,
									msg.getTimestamp()));
						} else {
							if (msg.getBody() != null) {
								String msgbody = msg.getBody().replaceAll(
										"&quot;", "\"");
								if (msgbody.contains("btype\":")) {
									processBTypeMsg(msgbody);
								} else if (msgbody.contains("00000|")) {

									// Like playRegisteredTranscript, but the stroke is drawn at
									// once onto the back view; receiving one also turns real-time
									// sending on.
									int[] du = PGUtil.getIntArrayByString(msgbody);

									Log.d(TAG,"1282");
									executor.execute(new DrawT(paintView2, du));
									if (!isRealTimeSend) {
										setRealSend(true);

									}
								} else {
									// Plain text from the same sender as the last entry is merged
									// into it: "hi" followed by "there" becomes "hi\nthere", with
									// the newer timestamp.
									MessageText lastMessage = null;
									if (mListMessages.size() != 0)
										lastMessage = mListMessages
												.get(mListMessages.size() - 1);

									if (lastMessage != null
											&& lastMessage.getBareJid().equals(
													fromBareJid)) {
										lastMessage.setMessage(lastMessage
												.getMessage().concat(
														"\n" + msg.getBody()));
										lastMessage.setTimestamp(msg
												.getTimestamp());
										mListMessages.set(
												mListMessages.size() - 1,
												lastMessage);
									} else {
										if (msg.getBody() != null)
											mListMessages.add(new MessageText(
													fromBareJid, mContact
															.getName(), msg
															.getBody(), false, msg
															.getTimestamp()));
									}
								}
							}
						}
					}
				});
			}
		}

		public void stateChanged(IChat chat) throws RemoteException {
			final String state = chat.getState();
			mHandler.post(new Runnable() {
				public void run() {
					if ("active".equals(state)) {
						getString(R.string.chat_state_active);
					} else if ("composing".equals(state)) {
						getString(R.string.chat_state_composing);
					} else if ("gone".equals(state)) {
						getString(R.string.chat_state_gone);
					} else if ("inactive".equals(state)) {
						getString(R.string.chat_state_inactive);
					} else if ("paused".equals(state)) {
						getString(R.string.chat_state_active);
					}
				}
			});
		}

		public void otrStateChanged(final String otrState)
				throws RemoteException {
			mHandler.post(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Only presence changes are acted on.
	 */
	private final class HuaLiaoRosterListener extends IHuaLiaoRosterListener.Stub {
		public void onEntriesAdded(List<String> addresses)
				throws RemoteException {
		}

		public void onEntriesUpdated(List<String> addresses)
				throws RemoteException {
		}

		public void onEntriesDeleted(List<String> addresses)
				throws RemoteException {
		}

		public void onPresenceChanged(final PresenceAdapter presence)
				throws RemoteException {
			// Only the current contact's presence is handled, by bare jid; the work is posted to
			// the main thread.
			if (mContact.getJID()
					.equals(StringUtils.parseBareAddress(presence.getFrom()))) {
				mHandler.post(new Runnable() {
					public void run() {
						String from = presence.getFrom();
						try {
							if (mRoster != null) {
								Contact contact = mRoster
										.getContact(StringUtils
												.parseBareAddress(from));
								int k = presence.getStatus();
								String friendName = contact.getName();
								if (PGUtil.friendRemarkMap.containsKey(contact
										.getJID())) {
									String remark = PGUtil.friendRemarkMap
											.get(contact.getJID());
									if (remark != null
											&& !"".equals(remark)) {
										mNameText.setText(remark);
									} else {
										mNameText.setText(geNickName(friendName));
									}

								} else {
									mNameText.setText(geNickName(friendName));
								}

								updateContactStatusIcon(contact.getAvatarId());
								mContact.setStatus(presence.getStatus());
								mContact.setMsgState(presence.getStatusText());
								// The same status rule as onServiceConnected: 500 enables
								// real-time sending.
								if (500 == k) {
									setRealSend(true);
								} else {
									setRealSend(false);
								}
								updateContactInformations();
							}
						} catch (Exception e) {
							Log.e(TAG, "Exception", e);
						}
					}
				});
			}
		}

	}

	/**
	 * When the service creates a chat remotely for the same full jid, with resource, the listener
	 * moves from the old mChat to it on the main thread.
	 */
	private final class ChatManagerListener extends
			IChatManagerListener.Stub {

		public void chatCreated(final IChat chat, boolean locally) {
			if (!locally) {
				try {
					String contactJid = mContact.getJIDWithRes();
					String chatJid = chat.getParticipant().getJIDWithRes();
					if (chatJid.equals(contactJid)) {
						mHandler.post(new Runnable() {
							public void run() {
								// Skipped once closeChat or a new connection has cleared the
								// manager.
								if (mChatManager == null) {
									return;
								}
								try {
									if (mChat != null) {
										mChat.setOpen(false);
										mChat.removeMessageListener(mMessageListener);
									}
									mChat = chat;
									mChat.setOpen(true);
									mChat.addMessageListener(mMessageListener);
									mChatManager.deleteChatNotification(mChat);
								} catch (RemoteException ex) {
									Log.e(TAG,
											"A remote exception occurs during the creation of a chat",
											ex);
								}
							}
						});
					}
				} catch (RemoteException ex) {
					Log.e(TAG,
							"A remote exception occurs during the creation of a chat",
							ex);
				}
			}
		}

	}

	/**
	 * closeChat errors are ignored so that finish always runs.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				closeChat();
			} catch (Exception e) {
			}
			finish();
		}
	};

	/**
	 * Shows the saved screenshot from photoName and lets the user share it. Confirm, cancel and
	 * back each recycle the preview bitmap.
	 */
	private void showShareDialog(final String sd) {
		shareDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.share_drawpad, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		TextView position = (TextView) contentView.findViewById(R.id.position);
		position.setText(sd + "/huaba/common/screen/");
		final View image = contentView.findViewById(R.id.drawphote);

		bitmap = BitmapCache.getInstance().getShareBitmap(sd + "/huaba/common/screen/" + photoName);
		if (bitmap != null) {
			image.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background is removed before the bitmap is recycled, so the view never draws
				// a recycled bitmap.
				image.setBackgroundDrawable(null);
				shareDialog.dismiss();
				flag = false;
				ShareUtil.getInstance().showShare1(DrawPad.this,
										getString(R.string.share_history_chat),
										"",sd + "/huaba/common/screen/"+photoName);
				if ( bitmap != null && !bitmap.isRecycled() ) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				image.setBackgroundDrawable(null);
				if ( bitmap != null && !bitmap.isRecycled() ) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
		shareDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if ( bitmap != null && !bitmap.isRecycled() ) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
		shareDialog.setContentView(contentView);
		shareDialog.setCancelable(true);
		shareDialog.show();

	}

	/**
	 * Asks whether to spend points on privilege code. The point check uses the count cached in
	 * settings; if the check passes, the order goes through the game adapter, and the result comes
	 * back as event 1012 and then handler message 8.
	 */
	private  void showprivilegeDialog(int resid, final String code, final int points){
		final int my_points = mSettings.getInt("my_points", 0);
		String pointStr =  getString(resid) +"您现在有"+my_points+"积分," + "确定开通吗?";
		privilegeDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.privilege_dialog, null);

		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		TextView privilege = (TextView)contentView.findViewById(R.id.privilege);
		privilege.setGravity(Gravity.CENTER);
		privilege.setText(pointStr);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				privilegeDialog.dismiss();
				// A balance below the cost stops here with a toast, and no request is sent.
				if(my_points < points){
					Toast.makeText(DrawPad.this,R.string.no_total, Toast.LENGTH_LONG).show();
					return;
				}
				try{
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,mContext)
						&& mXmppFacade.getGameAdapter() != null) {
						mXmppFacade.getGameAdapter().reqOrderProps(code);
				}else
					Toast.makeText(DrawPad.this,R.string.req_fail, Toast.LENGTH_LONG).show();
				}catch (RemoteException e) {
					Log.e(TAG, "Exception", e);
					Toast.makeText(DrawPad.this,R.string.req_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				privilegeDialog.dismiss();
			}
		});
		privilegeDialog.setContentView(contentView);
		privilegeDialog.setCancelable(true);
		privilegeDialog.show();
	}

	/**
	 * Points the text history at the given jid's name part; a visible list gets the new adapter
	 * and scrolls to the last row.
	 */
	public void changeTextChatRecord(String jid){
		mHistroyAdaper = new HistroyAdaper(this,getNameFromJID(jid));
		if(mTalkListView.getVisibility() == View.VISIBLE){
			mTalkListView.setAdapter(mHistroyAdaper);
			mTalkListView.setSelection(mHistroyAdaper.getCount()-1);
		}else{
			mHistroyAdaper.notifyChanged();
		}

	}

	private void closeChat(){
		try {
			// A stroke buffer with more than 10 entries is flushed through sendMessage type 2.
			// Otherwise marker "0" is recorded, and marker "1" always follows; the single-thread
			// executor keeps that order.
			final String jid = getNameFromJID(mContact.getJID());
			// 更换聊天的jid时先保存一步的聊天记录
			if (paintView != null && paintView.currDUSize > 10) {
				sendMessage(2, "");
			} else {
				if (jid != null) {
					executor.execute(new Runnable() {
						public void run() {
							HistoryRecod.getInstance(DrawPad.this).setMap(jid,"0");
						}

					});
				}
			}
			if (jid != null) {
				executor.execute(new Runnable() {
					public void run() {
						HistoryRecod.getInstance(DrawPad.this).setMap(jid,"1");
					}

				});
			}
			// The chat's messages are cleaned and listeners removed before unbinding, so the
			// service keeps no callbacks into this activity.
			if (mChat != null) {
				mChat.cleanMessage();
				mChat.setOpen(false);
				mChat.removeMessageListener(mMessageListener);
			}
			if (mRoster != null) {
				mRoster.removeRosterListener(mHuaLiaoRosterListener);
			}
			if (mChatManager != null) {
				mChatManager.removeChatCreationListener(mChatManagerListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Binding is released outside the try, so an earlier exception, such as from a null
		// mContact, does not leave the service bound.
		Log.i(TAG, "mBinded=" + mBinded);
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
		}
		mXmppFacade = null;
		mRoster = null;
		mChat = null;
		mChatManager = null;
	}

	/**
	 * Returns the cached storage path. When none exists, it hides any invitation code overlay,
	 * shows a toast and returns null.
	 */
	private String checkSD(){
		String sd = BitmapCache.getInstance().getSdPath();
		if (sd == null) {
			verification.setVisibility(View.GONE);
			Toast.makeText(this,R.string.disc, Toast.LENGTH_LONG).show();
			return null;
		}
		return sd;
	}

    /**
     * Returns the part before the first '@': "a@b/r" gives "a". A jid with no '@' gives index -1,
     * and substring(0, -1) throws.
     */
    private String getNameFromJID(String jid){
    	 if(jid == null){
    		 return null;
    	 }
         int splitIndex = jid.indexOf('@');
            return jid.substring(0, splitIndex);
    }
    private void showSeekBar(){
     }
     /**
      * Clears the front canvas and draws a chess board inset from the screen edges, then enables
      * clearing.
      */
     private void drawChess(){
    	 paintView.drawClean(Color.TRANSPARENT);
			// The vertical margin is a fifth of the height, at least 100; the side margin is a
			// twentieth of the width, at least 20. On 480x800 this passes 24, 456, 160, 640.
			int height = screenHeight/5;
			if(height < 100){
				height = 100;
			}

			int weight = screenWidth/20;
			if(weight < 20){
				weight = 20;
			}
			Log.d(TAG, "PrivilegeOpened weight=="+weight);
			Log.d(TAG, "PrivilegeOpened height=="+height);
			paintView.drawChessBoard(weight, screenWidth - weight, height, screenHeight - height);
			drawCleanButton.setEnabled(true);
    }
     /**
      * Skips empty jids. Otherwise it replays the contact's saved drawing (kind 1) onto the back
      * view and the user's (kind 0) onto the front view.
      */
     private void drawHistroy(String jid){
    	 if(!PGUtil.isStringNull(jid)){
    		jid = getNameFromJID(jid);
    	 	drawHerHis(jid);
    	 	drawMyHis(jid);
    	 }
     }
     
     private void drawHerHis(String jid) {
		Log.d(TAG, "drawHerHis-->");
		try {
			String s = HistoryRecod.getInstance(this).ReadLastFilefromSD(jid, 1);
			if (s != null) {
				int[] du = PGUtil.getIntArrayByString(s);
				// The cached back bitmap is wiped to transparent before the replay task is queued.
				Bitmap bm = BitmapCache.getInstance().getBitmap("backbm", screenWidth, screenHeight);
				if(bm!=null)
					bm.eraseColor(Color.TRANSPARENT);
				executor.execute(new DrawT(paintView2, du, true));
			}
		} catch (Exception e) {
			Log.e(TAG, "drawHerHis-->" + e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
     void drawMyHis(String jid){
		Log.d(TAG, "drawMyHis-->");
		try {
			String his = HistoryRecod.getInstance(this).ReadLastFilefromSD(jid, 0);
			if (his != null) {
				int[] du = PGUtil.getIntArrayByString(his);
				Bitmap bmp = BitmapCache.getInstance().getBitmap("frontkbm",screenWidth,screenHeight);
				if(bmp!=null)
					bmp.eraseColor(Color.TRANSPARENT);
				// Drawn directly on the calling thread, which is the background thread started in
				// onResume.
				paintView.drawDraft(du, null);
				drawCleanButton.setEnabled(true);

			}

		} catch (Exception e) {
			Log.e(TAG, "drawMyHis-->" + e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
     }

    @Override
    public void onGetColor(int x, int y, int color) {
    	
    }

    /**
     * A size of -1, which the colour picker uses for brush colour, first fills the whole front
     * canvas with the colour.
     */
    @Override
    public void brushColor(int color,int size) {
    	if(paintView!=null){
    		if(size==-1)
    			paintView.drawClean(color);
    		setPaintColorWidth(color,size,RecordPaintInstance.getInstance().alpha);
        	
    	}
    }

	@Override
	public void clearNote() {

	}

	@Override
	public void recoverPaint() {

	}

	@Override
	public void getAlphaAuthority(SeekBar seekBar) {

	}

	/**
	 * Toggles line mode (2) and its indicator; mode 2 and mode 0 swap on each call.
	 */
	@Override
	public void showLineBtn() {
		if(RecordPaintInstance.getInstance().paintMode != 2){
			drawBlur.setVisibility(View.VISIBLE);
			PGUtil.showToast(this,R.string.draw_line_mode);
			RecordPaintInstance.getInstance().paintMode = 2;
		}else{
			RecordPaintInstance.getInstance().paintMode = 0;
			drawBlur.setVisibility(View.INVISIBLE);
			PGUtil.showToast(this,R.string.normal_draw_mode);
		}
	}

	/**
	 * In blur mode (1), the stroke stamp is the point drawable, scaled to the current size and
	 * tinted with the current colour.
	 */
	@Override
	public void blurPaint() {

		if(RecordPaintInstance.getInstance().paintMode == 1){
			drawBlur.setVisibility(View.VISIBLE);
			paintView.printBitmap = ImageUtil.convertDrawable(getResources().
					getDrawable(R.drawable.point), RecordPaintInstance.getInstance().size
					,RecordPaintInstance.getInstance().color);
		}else{
			drawBlur.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Leaf mode (3) fills shapes; leaving it restores stroke style.
	 */
	@Override
	public void leafPaint() {
		if(RecordPaintInstance.getInstance().paintMode == 3) {
			drawBlur.setVisibility(View.VISIBLE);
			mPaint.setStyle(Paint.Style.FILL);
		}else{
			drawBlur.setVisibility(View.INVISIBLE);
			mPaint.setStyle(Paint.Style.STROKE);
			PGUtil.showToast(this,R.string.normal_draw_mode);
		}
	}

	@Override
	public void onGetColorBegin(int x, int y, int color) {

	}

	@Override
	public void onGetColorEnd(int x, int y, int color) {

	}

	@Override
	public void onFictitiousPaintBegin(int x, int y) {

	}

	@Override
	public void onFictitiousPaint(int x, int y) {

	}

	@Override
	public void onFictitiousPaintEnd(int x, int y) {
	}

	@Override
	public void onOperateView(int type) {

	}

	/**
	 * Called after a stroke: re-enables clearing and tries a live send, which sendMessage drops
	 * unless real-time is on.
	 */
	@Override
	public void sendDrawMessage() {
		if (drawCleanButton != null) {
			drawCleanButton.setEnabled(true);
		}
		sendMessage(1, "");
	}

	@Override
	public boolean saveNote() {
		return true;
	}

	@Override
	public void createCanvasByScale(float scale) {

	}

	class WordsInfo {
		int wId;
		String wmore1;
		String wmore2;
		int wscore;
		String wtext;

		/**
		 * For example wtext "cat" with wscore 5 gives "cat(5)".
		 */
		public String showWords() {
			return wtext + "(" + wscore + ")";
		}
	}

	/**
	 * Writes one encoded stroke string to drawing history, kind 0, under the jid's name part.
	 */
	private class myRunnable implements Runnable {
		private String jid;
		private String body;

		public myRunnable(String jid, String body) {
			this.jid = jid;
			this.body = body;
		}

		@Override
		public void run() {
			HistoryRecod.getInstance(DrawPad.this).setMap(0,jid, body);
		}
	}

	/**
	 * Writes one text message to text history, kind 0, under the jid's name part.
	 */
	private class myTextRunnable implements Runnable {
		private String jid;
		private String text;

		public myTextRunnable(String jid, String text) {
			this.jid = jid;
			this.text = text;
		}

		@Override
		public void run() {
			Log.d(TAG, "myTextRunnable text==" + text);
			HistoryTextRecod.getInstance(DrawPad.this).setMap(0, jid, text);
		}
	}

	/**
	 * Runs on the thread started in initView. It builds the piano sounds from the shared pool and
	 * volume, then hands them to the back view if that view still exists.
	 */
	private class myPainoRunnable implements Runnable {
		@Override
		public void run() {
			if (soundsMgr != null) {
				ps = new PianoSounds(DrawPad.this, soundsMgr.soundPool,
						soundsMgr.streamVolume);
				if (paintView2 != null && ps != null) {
					paintView2.setPianoSounds(ps);
				}
			}
		}
	}

	@Override
	public void showColorView() {
		pickColor();
	}

	GridView baseColorView;
	GridView usedGrid;
	int streamVolume;
	View note_color_bar;
	ColorAdapter usedGridAdapter;
	private int itemWidth;
	/**
	 * A tap on the recent or base colour grid sets the shared stroke colour from the matching
	 * array by position, tints the swatch and toggles the colour bar.
	 */
	AdapterView.OnItemClickListener colorItemclick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.i("PaintPopWindow","-------------arg0.getId():"+arg0.getId());
			switch (arg0.getId()) {
			case R.id.usedGrid1:
				RecordPaintInstance.getInstance().color = useColor[arg2];

				MyToast.getInstance(mContext).showColorToast();
				mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				pickColor();
				break;
			case R.id.gridcolor1:
				RecordPaintInstance.getInstance().color = color[arg2];
				MyToast.getInstance(mContext).showColorToast();
				mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				pickColor();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Sizes the colour bar from a tenth of the screen width. With 720 pixels, items are 72, both
	 * grids 612 wide and icons 57 tall.
	 */
	private void getView() {

		itemWidth = HuabaApplication.getmScreenWidth() / 10;
		note_color_bar = findViewById(R.id.note_color_bar);
		baseColorView = (GridView) findViewById(R.id.gridcolor1);
		baseColorView.getLayoutParams().width = (int) (itemWidth*8.5);
		baseColorView.setAdapter(new ColorAdapter(mContext, color,
				itemWidth, true));
		baseColorView.setOnItemClickListener(colorItemclick);
		// The stored colours are loaded before the recent-colour adapter is built from useColor.
		userColor();
		// 用户最近涂色
		usedGrid = (GridView) findViewById(R.id.usedGrid1);
		usedGrid.getLayoutParams().width = (int) (itemWidth*8.5);
		usedGridAdapter = new ColorAdapter(mContext, useColor,
				itemWidth, false);
		usedGrid.setAdapter(usedGridAdapter);
		usedGrid.setOnItemClickListener(colorItemclick);
		ImageView palette_iv = (ImageView) findViewById(R.id.palette_iv);
		palette_iv.getLayoutParams().height = itemWidth-15;
		RelativeLayout palette_relative = (RelativeLayout) findViewById(R.id.palette_relative);
		palette_relative.getLayoutParams().height = itemWidth;
		palette_relative.setOnClickListener(this);
		ImageView eraser_iv = (ImageView) findViewById(R.id.eraser_iv);
		eraser_iv.getLayoutParams().height = itemWidth-15;
		RelativeLayout eraser_relative = (RelativeLayout) findViewById(R.id.eraser_relative);
		eraser_relative.getLayoutParams().height = itemWidth;
		eraser_relative.setOnClickListener(this);
	}

	/**
	 * userColor rewrites the same useColor array in place, and the adapter is then told to redraw.
	 */
	private void refreshUsedColor(){
		userColor();
		if(usedGridAdapter!=null)
			usedGridAdapter.notifyDataSetChanged();
	}

	/**
	 * The fixed base palette shown in the gridcolor1 grid, indexed by tap position.
	 */
	private int[] color = { Color.BLACK, Color.WHITE, -1084300, -1384676, -7619238,
			-12682049, -2653710, -540517, -74566 };

	/**
	 * As an int this equals -7829368, the value setPaintColorWidth checks for erasing.
	 */
	private int eraser = 0xFF888888 ;
	
	// 用户最近使用记录
	private int[] useColor = { 0xFF868686, 0xFF868686, 0xFF868686, 0xFF868686,
			0xFF868686, 0xFF868686, 0xFF868686,
			0xFF868686, 0xFF868686 };
	
	/**
	 * Reads the saved colour string; when it is not empty, it parses it to ints and copies them
	 * into useColor. Slots without a stored colour keep their default grey.
	 */
	private void userColor() {

		String usedColor = ColorUtil.readColortoFile(mContext);
		int[] tempColor;
		if (!PGUtil.isStringNull(usedColor)) {

			tempColor = PGUtil.getIntArrayByString(usedColor);
			// The most recent colors fill the end of the array
			for (int i = tempColor.length - 1; i >= 0; i--)
			{
				// Three stored colours a, b, c go to slots 6, 7 and 8, and slots 0 to 5 keep their
				// values.
				useColor[useColor.length - 1 - (tempColor.length - 1 - i)] = tempColor[i];
			}
		}
	}

	/**
	 * Toggles the colour bar by its current on-screen state.
	 */
	public void pickColor() {

		if (note_color_bar.isShown()) {
			note_color_bar.setVisibility(View.INVISIBLE);
		} else {
			note_color_bar.setVisibility(View.VISIBLE);
		}
	}
}
