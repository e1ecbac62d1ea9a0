/*
 * Replays a recorded drawing note as an animation, and lets the viewer pause, seek, speed up or
 * share it. onCreate reads the note's int stream from a cached .du file when that file's length
 * matches the expected size. Otherwise it fetches the stream over HTTP, caches it, and starts
 * playback through the handler. Playback draws into a BackView laid over a background bitmap and
 * is driven by a DrawNote thread that receives this activity's handler. A separate thread finds
 * the seek markers for the seekbar, and sharing turns the current canvas plus author details into
 * a JPEG for WeixinUtil's dialog.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.FailtureCallback;
import com.ali.painting.http.HttpRequestUtil;
import com.ali.painting.http.ParserJson;
import com.ali.painting.http.RequestWrapper;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.MySeekbar;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.service.myservice.DrawNote;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SaveImageThread;
import com.ali.painting.utils.SoundsMgr;
import com.ali.painting.utils.WeixinUtil;
import com.ali.painting.view.ProgressBarItem;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.android.bitmapfun.util.BitmapUtils;
import com.waterfall.android.bitmapfun.util.ImageFetcher;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class NoteReadActivity extends BaseActivity implements View.OnClickListener {
	static final int IMAGE_SIZE = 20;

	private SoundsMgr soundsMgr;
	/**
	 * Holds int[]{seekbar x in pixels, index into mDrawUnit} for each 700000 marker. startPlayNote
	 * rebuilds it on the UI thread, and onProgressChanged reads it when the user drags.
	 */
	ArrayList<Object> blankList = new ArrayList<Object>();

	/**
	 * These start at the screen size. computerWH then shrinks one side to keep the recorded
	 * canvas's aspect ratio, and the result sizes the background bitmap taken from BitmapCache.
	 */
	private int mViewWidth = HuabaApplication.getmScreenWidth();

	// 显示的画布宽度
	private int mViewHeight = HuabaApplication.getmScreenHeight();

	// 显示的画布高度

	private int screenWidth = HuabaApplication.getmScreenWidth();

	// 屏幕宽度

	private int screenHeight = HuabaApplication.getmScreenHeight();

	// 屏幕高度

	private int mDrawUnit[];// 每一次的绘画传送过来的数据

	private String mNoteTitle;

	private String mNoteAuthor;

	private String mNoteAuthorUrl;

	private Bitmap avatarBit;

	private long mCreateTime;

	private long mNoteSize;

	private String mNoteContent;

	/**
	 * This is the character count of the text the ints were parsed from, not mDrawUnit.length.
	 */
	private int mDrawLength = 0;// 每一次的绘画传送过来的数据长度

	private String mNotePath = "";// 保存文件的本地路径

	private CommonDialog mProgressDialog;// 等待对话框

	private RelativeLayout mPaintLayout;// 显示背景图片的画布

	private TextView mPlayTab;// 播放记录

	private TextView mFfTab;// 快进tab/相机tab

	private MySeekbar noteSeekbar;// 时间轴

	private ImageButton notePlayClose;// 关闭按钮

	private DrawNote mDrawNote = null;// 播放记录的线程

	private BackView mPaintView;// 显示笔记的画布

	private Bitmap mBackViewBitmap;// 显示背景图片或者白色的画布

	private File noteFile;// 文件夹名称和本地文件

	/**
	 * Set when a run ends (message 8) or the activity stops. The next play tap then calls
	 * replayNote to start over instead of resuming.
	 */
	private boolean mReplayFlag = false;// 时间轴是否从头播放

	private int mNoteId;// 笔记id

	private String midurl;

	private TextView fastForward;// 快进按钮

	private ProgressBarItem fastforward_progress;

	/**
	 * While true, commonProcess neither pauses nor resumes, and setPlaySpeed uses speed 0. Message
	 * 8 clears it.
	 */
	private boolean isFastDownLoad = false;// 是否是快进

	private Paint mPaint;

	private SharedPreferences mSettings;

	private int mAnonymous;

	private String mJid;

	private String mJID;

	private String path;

	private String mBackgroundUrl;

	/**
	 * Dispatches UI work by message code. Codes 1, 3, 8 and 1000 are not sent from this class; the
	 * handler is passed to PGUtil.showProgressDialog and to each DrawNote.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 2:
				shareNote1();
				break;

			case 1:
				// Code 1 closes the shared progress dialog and detaches the image loader's finish
				// handler.
				PGUtil.dismissProgressDialog();
				AsyncImageLoader.getInstance().mFinishHandler = null;
				break;
			case 8:
				// Code 8 closes a run: it restores normal speed, hides the fast-forward progress,
				// shows the play/share buttons, and arms a replay for the next tap.
				isFastDownLoad = false;
				PGUtil.setPlaySpeed(30);
				fastForward.setClickable(true);
				fastforward_progress.setVisibility(View.GONE);
				mReplayFlag = true;
				setButtonBg_play();
				// The seekbar shows how far drawing got. For example, cBackPathSize 500 of 2000
				// ints with max 100 gives progress 25.
				if ((mDrawUnit != null) && (noteSeekbar != null)
						&& (mPaintView != null)) {
					if (mDrawUnit.length > 0)
						noteSeekbar.setProgress(mPaintView.cBackPathSize
								* noteSeekbar.getMax() / mDrawUnit.length);
				}

				break;

			case 3:
				// Code 3 uses the same formula during playback. The length check keeps an empty
				// stream from dividing by zero.
				if ((mDrawUnit != null) && (mDrawUnit.length > 0))
					noteSeekbar.setProgress(mPaintView.cBackPathSize
							* noteSeekbar.getMax() / mDrawUnit.length);
				break;
			// Code 200 comes from the failure callback and closes both dialog kinds after the
			// toast.
			case 200:
				PGUtil.showToast(NoteReadActivity.this,
						R.string.service_unavailable);
				PGUtil.dismissProgressDialog();
				dismissWaitDialog();
				break;
			case 101:
				// Code 101 is posted by the parser once the note is in memory.
				bundleNoteContent();
				break;
			case 4:
				PGUtil.showToast(NoteReadActivity.this, R.string.disc);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;

			}

		}

	};

	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note_for_read);
		// initData must run first, because it sets noteFile, mNoteSize and mPaint. Views must be
		// bound before getContent, whose play path touches fastForward and fastforward_progress.
		initData();
		initResourceFromRef();
		getContent();

	}

	private void getContent() {
		// The cached file is used only when readSDFile succeeds. A missing or mismatched file
		// falls through to the server request.
		if (noteFile != null && noteFile.exists()) {
			boolean isFale = readSDFile();
			if (isFale) {
				startToPlay();
				return;
			}

		}
		getNoteContent(mNoteId);
		return;
	}

	/**
	 * 从服务器获取笔记内容
	 */
	private void getNoteContent(int noteid) {
		// bundleNoteContent later checks this dialog. If the user cancels it before the reply
		// arrives, the note still loads, but playback waits for a tap.
		showWaitDialog(R.string.wait_note_content);
		StringBuffer buffer = new StringBuffer(
				"http://s.painting.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetNoteContent?noteid=");
		buffer.append(noteid);
		RequestWrapper<String> mRW = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				// On a non-empty reply the parser turns the text into ints, sizes the canvas,
				// saves the text to the cache path, and posts 101. An empty reply sends nothing,
				// so the wait dialog stays up.
				if (!PGUtil.isStringNull(result)) {
					mDrawUnit = PGUtil.getIntArrayByString(result);
					computerWH(mDrawUnit);
					mDrawLength = result.length();
					if (HuabaApplication.getRootPath() != null
							&& mDrawUnit != null) {
						WriteFiletoSD(HuabaApplication.getRootPath(), result);
					}
					handler.sendEmptyMessage(101);
				}
				return result;
			}

		};
		mRW.mParser = parser;
		mRW.mUrl = buffer.toString();
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				// Code 0 is ignored; any other code reports the service as unavailable through
				// message 200.
				if (code != 0) {
					handler.sendEmptyMessage(200);
				}
			}
		};
		mRW.fCallback = failture;
		// A static switch on HttpRequestUtil, set before each send.
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(mRW);
	}

	/**
	 * 根据笔记数据计算画布宽高
	 */
	private void computerWH(int[] unit) {
		// Only the first 600000 marker counts. The loop breaks after it whether or not its sizes
		// are positive, and a stream without one keeps the screen size.
		if (unit == null) {
			return;
		}
		for (int i = 0; i < unit.length; i++) {
			// 600000 后面紧跟原画布的宽和高
			if (unit[i] != 600000) {
				continue;
			}
			int width = unit[i + 1];
			int height = unit[i + 2];
			if (width > 0 && height > 0) {
				float mRate = (float) HuabaApplication.getmScreenHeight()
						/ HuabaApplication.getmScreenWidth();
				float oRate = (float) height / width;
				// Example: a 1080x1920 screen has rate 1.78, and a 600x800 recording has rate
				// 1.33. Since the screen is taller, width becomes 1080 and height 1080*800/600 =
				// 1440. A taller recording would take the full height instead.
				if (mRate > oRate) {
					mViewWidth = HuabaApplication.getmScreenWidth();
					mViewHeight = mViewWidth * height / width;
				} else {
					mViewHeight = HuabaApplication.getmScreenHeight();
					mViewWidth = mViewHeight * width / height;
				}
			}
			break;
		}
		// Fetched only when no usable bitmap exists, so a background already loaded by startToPlay
		// is kept.
		if ((mBackViewBitmap == null) || (mBackViewBitmap.isRecycled())) {
			mBackViewBitmap = BitmapCache.getInstance().getBitmap(
					mViewWidth, mViewHeight);
		}
	}

	private void startToPlay() {
		// With a backgroundurl extra, the background downloads first and playback starts only in
		// its callback. Without one, playback starts at once on the cached bitmap.
		mBackgroundUrl = getIntent().getStringExtra("backgroundurl");

		if (!PGUtil.isStringNull(mBackgroundUrl)) {
			PGUtil.showProgressDialog(NoteReadActivity.this, handler,
					R.string.loading);

			BitmapUtils.downLoadBitmap(mBackgroundUrl,
					HuabaApplication.getmScreenWidth(),
					HuabaApplication.getmScreenHeight(),
					new BitmapUtils.ScaleBitmapListener() {

						@Override
						public void onExecuteFinish(Bitmap b) {
							if (b != null && !b.isRecycled()) {
								// A mutable ARGB_8888 copy is kept and the downloaded bitmap is
								// recycled. If the download failed, the earlier
								// mViewWidth/mViewHeight bitmap stays.
								mBackViewBitmap = b.copy(Bitmap.Config.ARGB_8888,
										true);
								b.recycle();
							}
							// Posted so that clickToPlayNote, which creates views, runs on the UI
							// thread. The bitmap's own size is used only when a canvas dimension
							// is zero.
							mPaintLayout.post(new Runnable() {
								@Override
								public void run() {
									if (mBackViewBitmap != null
											&& !mBackViewBitmap.isRecycled()
											&& (mViewWidth == 0 ||mViewHeight == 0) ) {
										mViewWidth = mBackViewBitmap
												.getWidth();
										mViewHeight = mBackViewBitmap
												.getHeight();
									}
									clickToPlayNote();
									PGUtil.dismissProgressDialog();
								}
							});
						}
					});
		} else {
			clickToPlayNote();
		}

	}

	private void initData() {
		ExitApplication.getInstance().addActivity(this);
		// Resets the shared paint mode so playback starts from mode 0.
		RecordPaintInstance.getInstance().paintMode = 0;
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		soundsMgr = new SoundsMgr(this, 2);
		mJid = mSettings.getString("account_username", "");
		// checkSD posts message 4 when there is no SD path, and later file code then falls back to
		// internal storage.
		path = checkSD();
		fetcher = new ImageFetcher(this, HuabaApplication.getmScreenWidth(),
				HuabaApplication.getmScreenHeight());
		Intent intent = getIntent();
		mNoteId = intent.getIntExtra("noteId", 0);
		mNoteSize = intent.getLongExtra("notesize", 0L);
		mCreateTime = intent.getLongExtra("notetime", 0L);
		mNoteAuthor = intent.getStringExtra("noteauthor");
		mNoteTitle = intent.getStringExtra("notetitle");
		mNoteContent = intent.getStringExtra("notebrief");
		mNoteAuthorUrl = intent.getStringExtra("noteauthorurl");

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.nml_avatar_small);
		avatarBit = bd.getBitmap();

		// The avatar starts as the default drawable. A cached image is returned at once and
		// handled below; otherwise the callback replaces avatarBit when loading finishes.
		Bitmap tempBit = AsyncImageLoader.getInstance().loadDrawable(
				mNoteAuthorUrl, new AsyncImageLoader.ImageCallBack() {
					@Override
					public void imageLoad(Bitmap b) {
						if (b != null && !b.isRecycled()) {

							avatarBit = PGUtil.copy(b, true);
							b.recycle();
						}
					}
				});

		if (tempBit != null && !tempBit.isRecycled()) {
			// Without an SD path, the loaded bitmap is copied through PGUtil.copy and then
			// recycled. With one, an ARGB_8888 copy is taken and the loader's bitmap is left
			// alone.
			if (PGUtil.isStringNull(path)) {
				avatarBit = PGUtil.copy(tempBit, true);
				tempBit.recycle();
			} else {
				avatarBit = tempBit.copy(Bitmap.Config.ARGB_8888, true);
			}
		}

		// Cache file for this note, named by its id; WriteFiletoSD writes it and readSDFile reads
		// it.
		mNotePath = HuabaApplication.getRootPath() + "/huaba/common/note/"
				+ mNoteId + ".du";
		if (!PGUtil.isStringNull(mNotePath)) {
			noteFile = new File(mNotePath);
		}
		mPaint = createPaint();// 默认是画笔
		// Two actions are registered, but onReceive acts only on this class's own action.
		// onDestroy unregisters the receiver.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("chang.system.action");
		mFilter.addAction("com.ali.painting.ui.NoteReadActivity");
		registerReceiver(myReceiver, mFilter);
	}

	@Override
	protected void onRestart() {
		Log.i("NoteReadActivity", "-----onRestart------>");
		super.onRestart();
	}

	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Stops any running playback thread before closing the activity.
			if ("com.ali.painting.ui.NoteReadActivity".equals(action)) {
				if (mDrawNote != null)
					mDrawNote.stopPlaying();
				finish();
			}
		}

	};

	ImageFetcher fetcher;

	private void initResourceFromRef() {
		mPaintLayout = (RelativeLayout) findViewById(R.id.display_for_note);

		notePlayClose = (ImageButton) findViewById(R.id.note_play_close);
		// Taps on the close button, the play and speed/share tabs, and fastforward all arrive in
		// onClick below.
		notePlayClose.setOnClickListener(this);

		notePlayBar = findViewById(R.id.note_play_bar);
		mPlayTab = (TextView) findViewById(R.id.note_play_tab);
		mPlayTab.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 20, mPlayTab, R.drawable.icon_play);
		mFfTab = (TextView) findViewById(R.id.note_ff_or_camera_tab);
		mFfTab.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 20, mFfTab, R.drawable.icon_share);
		noteSeekbar = (MySeekbar) findViewById(R.id.note_seekbar);
		// Raised above its siblings in the layout.
		noteSeekbar.bringToFront();
		noteSeekbar.setOnSeekBarChangeListener(pagePlaySeekbarListener);
		fastForward = (TextView) findViewById(R.id.fastforward);
		fastForward.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 20, fastForward,
				R.drawable.icon_quick_play);
		fastforward_progress = (ProgressBarItem) findViewById(R.id.fastforward_progress);
	}

	// 获取距离seekbar进度值最近的涂鸦位置

	private int getMinInstancePos(int currentPosition, int seekbarPosition,
			ArrayList<Object> intList) {
		// Returns the list index of the marker nearest at or before seekbarPosition, or -1 if
		// there is none. currentPosition is the starting distance bound, so only smaller distances
		// count. Example: markers at 120 and 480, position 500, bound 2001 give distances 380 and
		// then 20, so the 480 entry wins.
		int pos = -1;
		int tempInt = 0;
		for (int i = 0; i < intList.size(); i++) {
			tempInt = seekbarPosition - ((int[]) intList.get(i))[1];

			if (tempInt >= 0 && tempInt < currentPosition) {
				currentPosition = tempInt;
				pos = i;
			}
		}
		return pos;
	}

	SeekBar.OnSeekBarChangeListener pagePlaySeekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags rebuild the picture; the progress set by messages 3 and 8 is ignored
			// here.
			if (fromUser && mPaintView != null) {
				if (mDrawUnit != null) {
					// Example: 2000 ints, max 100 and progress 25 give stream index 500.
					int earseIndex = mDrawUnit.length * progress
							/ seekBar.getMax();
					// As WXEntryActivity1: the canvas starts again from its background, at the
					// nearest earlier 700000 marker, else at the scaled index.
					mPaintView.reSetBitmap(mBackViewBitmap.copy(Bitmap.Config.ARGB_8888, true));
					int pos = getMinInstancePos(mDrawUnit.length + 1, earseIndex, blankList);
					// -1 means no marker lies at or before the index, so drawing resumes at the
					// raw scaled index.
					mPaintView.cBackPathSize = pos > -1 ? ((int[]) blankList.get(pos))[1] : earseIndex;
					// As there too, the paint takes the colour, stroke width and zoom of the last
					// markers before that point, as the replay had set them.
					for (int i = 0; i < mPaintView.cBackPathSize; i++) {
						if (mDrawUnit[i] == 300000) {
							mPaintView.mPaint.setColor(mDrawUnit[i + 1] == Color.GRAY ? 0xffe8e0d6 : mDrawUnit[i + 1]);
						} else if (mDrawUnit[i] == 400000) {
							mPaintView.mPaint.setStrokeWidth(mDrawUnit[i + 1] * mPaintView.zoomw);
						} else if (mDrawUnit[i] == 600000) {
							mPaintView.zoomw = mPaintView.zoomh = Math.min((float) screenWidth / mDrawUnit[i + 1],
									(float) screenHeight / mDrawUnit[i + 2]);
						}
					}
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	};

	private void bundleNoteContent() {
		// Playback starts only while the getNoteContent dialog is still showing. After a cancel,
		// mDrawUnit is filled but waits for the play tab.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			startToPlay();
		}
	}

	private Paint createPaint() {
		// Colour and width are left unset here; they come from the note's 300000 and 400000
		// entries.
		RecordPaintInstance.getInstance().paintMaskFilter = 0;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	boolean isRunning = true;
	/**
	 * Guarded by obj because the marker-scanning thread reads it while the UI thread writes it.
	 * onPause clears it to end the scan early, and onResume sets it again.
	 */
	Object obj = new Object();

	public boolean isRunning() {
		synchronized (obj) {
			return isRunning;
		}
	}

	public void setRunning(boolean isRunning) {
		synchronized (obj) {
			this.isRunning = isRunning;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("NoteReadActivity", "-------onPause------");
		MobclickAgent.onPause(this);
		setRunning(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping ends the DrawNote rather than pausing it. mReplayFlag therefore makes the next
		// play tap rebuild the canvas from the start.
		if (mDrawNote != null && mDrawNote.isPlaying()) {
			mDrawNote.stopPlaying();
		}
		mReplayFlag = true;
		setButtonBg_play();
		Log.i("NoteReadActivity", "-------onStop------");
	}

	/**
	 * 生成涂鸦视图并开始播放
	 */
	private void startPlayNote() {
		if (mDrawUnit != null) {
			mReplayFlag = false;

			if ((mBackViewBitmap == null) || (mBackViewBitmap.isRecycled())) {
				mBackViewBitmap = BitmapCache.getInstance().getBitmap(
						mViewWidth, mViewHeight);
			}

			// The view gets a copy of the background, so mBackViewBitmap stays blank for later
			// seeks and replays. The view is sized to the screen, not to mViewWidth/mViewHeight.
			mPaintView = new BackView(this, screenWidth,
											screenHeight, mPaint, soundsMgr,
											mBackViewBitmap.copy(Bitmap.Config.ARGB_8888, true),false);// 将画布显示在背景视图上
			// A transparent surface lets the layout behind the view show where it is not drawn.
			mPaintView.getHolder().setFormat(PixelFormat.TRANSPARENT);
			mPaintView.setOnClickListener(this);
			mPaintLayout.addView(mPaintView);
			noteSeekbar.initPointLength();

			// Scans for 700000 markers off the UI thread and turns each into a seekbar x. For
			// example, index 480 of 2000 on a 600-pixel bar lands at 480*600/2000 = 144.
			new Thread() {
                                @Override
				public void run() {
					super.run();
					int seekbarWidth = noteSeekbar.getWidth();
					int drawUnitLength = mDrawUnit.length;
					final ArrayList<Object> markers = new ArrayList<Object>();
					for (int i = 0; i < drawUnitLength && isRunning(); i++) {
						if (mDrawUnit[i] == 700000) {
							int[] data = new int[] {
									(i * seekbarWidth / drawUnitLength), i };
							markers.add(data);
						}
					}
					// blankList is swapped on the UI thread, where onProgressChanged reads it, and
					// the seekbar is given the new marks.
					noteSeekbar.post(new Runnable() {
						@Override
						public void run() {
							if (!blankList.isEmpty()) {
								blankList.clear();
							}
							blankList.addAll(markers);
							noteSeekbar.setParameter(blankList);
						}
					});
				}
			}.start();

			// The draw thread starts right after the scanner, so seeking before the marks arrive
			// uses the raw index.
			mDrawNote = new DrawNote(mPaintView, mDrawUnit, handler, this);
			mDrawNote.start();
			
		}
	}

	/**
	 * 重放笔记
	 */
	private void replayNote() {
		RecordPaintInstance.getInstance().paintMode = 0;
		RecordPaintInstance.getInstance().tempPaintMode = 0;
		// Frees the drawn bitmap and gives the view a fresh background copy. The drawn-index
		// counter returns to 0, so the new DrawNote starts from the first int. blankList is kept,
		// since the stream is unchanged.
		if (mPaintView.mBitmap != null) {
			mPaintView.mBitmap.recycle();
		}

		if ((mBackViewBitmap == null) || (mBackViewBitmap.isRecycled())) {
			mBackViewBitmap = BitmapCache.getInstance().getBitmap(
					mViewWidth, mViewHeight);
		}
		mPaintView.reSetBitmap(mBackViewBitmap.copy(Bitmap.Config.ARGB_8888, true));
		mPaintView.cBackPathSize = 0;
		// The path is reset while holding the view's obj lock, so the reset cannot interleave with
		// other code locked on it.
		synchronized (mPaintView.obj) {
			mPaintView.backPath.reset();
		}
		mDrawNote = new DrawNote(mPaintView, mDrawUnit, handler, this);
		mDrawNote.start();
	}

	@Override
	public void onBackPressed() {
		if (mDrawNote != null) {
			mDrawNote.stopPlaying();
		}
		finish();
	}

	private void showDismiss() {
		// The bar's visibility decides the toggle for the menu key and for taps on the canvas.
		if (notePlayBar.isShown()) {
			dismissViews();
		} else {
			showViews();
		}
	}

	private void dismissViews() {
		noteSeekbar.setVisibility(View.GONE);
		fastForward.setVisibility(View.GONE);
		notePlayBar.setVisibility(View.INVISIBLE);
		notePlayClose.setVisibility(View.INVISIBLE);
	}

	private void showViews() {
		noteSeekbar.setVisibility(View.VISIBLE);
		fastForward.setVisibility(View.VISIBLE);
		notePlayBar.setVisibility(View.VISIBLE);
		notePlayClose.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			showDismiss();
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Taps on the canvas or layout only toggle the controls.
		if (v == mPaintLayout || v == mPaintView) {
			showDismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.note_play_close:
			onBackPressed();
			break;

		case R.id.note_play_tab:
		case R.id.result_image:
			isFastDownLoad = false;
			clickToPlayNote();
			break;

		case R.id.note_ff_or_camera_tab:
			String mFfTabContent = mFfTab.getText().toString();
			// The tab is a share button while paused and a speed button while playing, as set by
			// setButtonBg_play and setButtonBg_pause. Its current text decides which.
			boolean isCamera = mFfTabContent
					.contains(getResources().getString(R.string.share));
			if (isCamera) {

				if (soundsMgr != null) {
					soundsMgr.play(R.raw.kuaimen, 0);
				}

				// Share work is queued as message 2 after the wait dialog is shown; shareNote1
				// closes the dialog.
				showWaitDialog(R.string.handling);
				handler.sendEmptyMessage(2);

			} else {
				// Cycles the speed value: 30 becomes 15 labelled X2, 15 becomes 5 labelled X4, 5
				// becomes 1 labelled X8, and any other value returns to 30 with the plain label.
				int speed = PGUtil.getPlaySpeed();
				if (speed == 5) {
					mFfTab.setText(getResources().getString(R.string.note_ff_str)+"X8");
					PGUtil.setPlaySpeed(1);
				} else if (speed == 15) {
					mFfTab.setText(getResources().getString(R.string.note_ff_str)+"X4");
					PGUtil.setPlaySpeed(5);

				} else if (speed == 30) {
					mFfTab.setText(getResources().getString(R.string.note_ff_str)+"X2");
					PGUtil.setPlaySpeed(15);
				} else {
					mFfTab.setText(R.string.note_ff_str);
					PGUtil.setPlaySpeed(30);
				}
			}
			break;

		case R.id.fastforward:
			// Fast-forward goes through clickToPlayNote with speed 0, and message 8 ends it.
			isFastDownLoad = true;
			clickToPlayNote();
			break;
		}

	}

	private void share() {
		Log.i("NoteReadActivity", "------>mBitmap:"
				+ mPaintView.mBitmap.getWidth() + ","
				+ mPaintView.mBitmap.getHeight());
		Bitmap newbmp = mPaintView.mBitmap;
		File file = null;
		BufferedOutputStream bos = null;
		try {

			if (PGUtil.isStringNull(path)) {
				file = new File(getFilesDir().getPath() + "/"
						+ "defaultscreen.jpg");
			} else {
				File file1 = new File(path + "/huaba/common/screen/");
				if (!file1.exists()) {
					file1.mkdirs();
				}
				file = new File(path + "/huaba/common/screen/"
						+ System.currentTimeMillis() + "screen.png");
			}

			bos = new BufferedOutputStream(new FileOutputStream(file));
			newbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();

		} catch (Exception e) {
			sendBroadcast(new Intent("write.sdcard.error.action"));
			Log.e("NoteReadActivity", "Exception", e);
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e("NoteReadActivity", "OutOfMemoryError", e);
		} finally {
			PGUtil.clearBmp(newbmp);
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		dismissWaitDialog();
	}

	private void shareNote1() {
		// Before the first play creates the view, there is nothing to share.
		if (mPaintView == null) {
			PGUtil.showToast(NoteReadActivity.this, R.string.wait_for_getdata);
		} else {
			Bitmap tempBit = mPaintView.mBitmap;
			Bitmap bit = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.camera_logo)).getBitmap();
			int width = tempBit.getWidth();
			int height = tempBit.getHeight();

			int widthExtra = 20;
			int heightExtra = 20;

			// The output adds a 10-pixel margin on each side of the canvas, plus a footer one
			// avatar high with 20 pixels above and below it. Example: a 1080x1440 canvas and a
			// 60-pixel avatar give 1100x1540.
			Bitmap newbmp = Bitmap.createBitmap(width + widthExtra, height
					+ avatarBit.getHeight() + 2 * heightExtra, Bitmap.Config.ARGB_8888);
			newbmp.eraseColor(0xfff8f8f8);
			Canvas cv = new Canvas(newbmp);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL);// 实心
			mPaint.setColor(0xffcecece);// 灰色

			// A grey rounded rectangle one pixel outside the canvas frames it.
			RectF rf = new RectF(9, 9, 10 + width + 1, 10 + height + 1);
			cv.drawRoundRect(rf, 2, 2, mPaint);

			mPaint.setColor(getResources().getColor(R.color.bgcolor));

			cv.drawRect(10, 10, 10 + width, 10 + height, mPaint);
			cv.drawBitmap(tempBit, 10, 10, null);

			// The logo is drawn at width and height minus its own size, measured from the bitmap's
			// origin rather than from the 10-pixel inset.
			cv.drawBitmap(bit, width - bit.getWidth(),
						  height - bit.getHeight(), null);

			cv.drawBitmap(avatarBit, 10, height + heightExtra, null);

			// The footer text is sized in elevenths of avatar height plus 20. Example: (60+20)/11
			// = 7, so the title is 21 and the author and date lines are 14, on baselines 3, 6 and
			// 9 cells down.
			int textCell = (avatarBit.getHeight() + heightExtra) / 11;

			mPaint.setColor(0xffff0000);
			mPaint.setTextSize(3 * textCell);

			cv.drawText("【" + mNoteTitle + "】", 10 + avatarBit.getWidth() + 5,
					height + heightExtra + 3 * textCell, mPaint);

			mPaint.setColor(0xff000000);
			mPaint.setTextSize(2 * textCell);
			mNoteAuthor = TextUtils.isEmpty(mNoteAuthor) ? ""
					: mNoteAuthor;

			cv.drawText(mNoteAuthor, 10 + avatarBit.getWidth() + 17, height
					+ heightExtra + 6 * textCell, mPaint);

			// mCreateTime is in seconds and is scaled to milliseconds for formatting.
			cv.drawText(PGUtil.formatDate(mCreateTime * 1000,
					"yyyy年MM月dd日 HH:mm"), 10
					+ avatarBit.getWidth() + 17, height + heightExtra + 9
					* textCell, mPaint);

			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();

			File file = null;
			BufferedOutputStream bos = null;
			boolean saved = false;
			try {

				// Without an SD path, the image overwrites one file in internal storage. Otherwise
				// each share gets a new file named by the current millisecond.
				if (PGUtil.isStringNull(path)) {
					file = new File(getFilesDir().getPath() + "/"
							+ "defaultscreen.jpg");
				} else {
					File file1 = new File(path
							+ "/huaba/common/screen/");
					if (!file1.exists()) {
						file1.mkdirs();
					}
					file = new File(path + "/huaba/common/screen/"
							+ System.currentTimeMillis()
							+ "screen.jpg");
				}

				bos = new BufferedOutputStream(new FileOutputStream(file));
				saved = newbmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();

			} catch (Exception e) {
				saved = false;
				sendBroadcast(new Intent("write.sdcard.error.action"));
				Log.e("NoteReadActivity", "Exception", e);
			} catch (OutOfMemoryError e) {
				System.gc();
				Log.e("NoteReadActivity", "OutOfMemoryError", e);
			} finally {
				// The picture is cleared before the file path is handed to SaveImageThread and the
				// share dialog; the logo is the resources' own bitmap and stays.
				PGUtil.clearBmp(newbmp);
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
			}
			// Only a fully written file is passed on. A failed compress, write or close stops here
			// with the dialog closed.
			if (!saved) {
				dismissWaitDialog();
				return;
			}
			// SaveImageThread and the share dialog both receive the path, not the bitmap that was
			// just cleared.
			new SaveImageThread(NoteReadActivity.this, file.getPath(), null, null)
					.start();
			WeixinUtil.getInstance(NoteReadActivity.this).showWXDialog(
					NoteReadActivity.this, mNoteTitle, mNoteContent,
					mNoteId + "", file.getPath());
			dismissWaitDialog();

		}
	}

	/**
	 * 播放笔记
	 */
	private void playNote() {
		if (mDrawUnit == null) {
			showConfirmExitDialog(R.string.get_note_failed);
			return;
		} else {
			startPlayNote();
			setButtonBg_pause();
			PGUtil.setPlaySpeed(30);
		}
	}

	private void clickToPlayNote() {
		// Resets fast-forward controls, then plays from memory, from the cached file, or by
		// requesting the note. The request path resumes later through message 101 and startToPlay.
		fastForward.setClickable(true);
		fastforward_progress.setVisibility(View.GONE);
		if (mDrawUnit != null) {
			commonProcess();
		} else {
			if (noteFile != null && noteFile.exists()) {
				boolean isSuccess = readSDFile();
				if (isSuccess) {
					commonProcess();
					return;
				}
			}
			getNoteContent(mNoteId);
		}
	}

	private void commonProcess() {
		if (mDrawUnit == null) {
			return;
		}
		// Order of cases: with no DrawNote, start one; if a replay is armed, restart from scratch;
		// otherwise toggle pause and play. During fast-forward the toggle is skipped so the run
		// continues.
		if (mDrawNote == null) {
			startPlayNote();
			setButtonBg_pause();
			mReplayFlag = false;
		} else if (mReplayFlag) {
			replayNote();
			setButtonBg_pause();
			mReplayFlag = false;
		} else if (mDrawNote.isPlaying()) {
			if (!isFastDownLoad) {
				mDrawNote.pause();
				setButtonBg_play();
			}
		} else {
			if (!isFastDownLoad) {
				mDrawNote.play();
				setButtonBg_pause();
			}
		}
		setPlaySpeed();
	}

	private void setPlaySpeed() {
		// Speed 0 shows the fast-forward progress, while normal speed 30 hides it with INVISIBLE,
		// which keeps its space in the layout.
		if (isFastDownLoad) {
			PGUtil.setPlaySpeed(0);
			fastforward_progress.setVisibility(View.VISIBLE);
		} else {
			PGUtil.setPlaySpeed(30);
			fastforward_progress.setVisibility(View.INVISIBLE);
		}
	}

	private void showPersonalInfo() {
		Intent intent = new Intent(this, PersonalPageActivity.class);
		intent.putExtra("jid", mJID);
		intent.putExtra("addfriend", true);
		intent.putExtra("noteid", mNoteId);
		intent.putExtra("noteread", true);
		intent.putExtra("anonymous", mAnonymous);
		startActivity(intent);

	}

	public boolean readSDFile() {

		BufferedReader reader = null;
		FileReader fs = null;
		// A cached file whose byte length differs from the notesize extra is deleted and reported
		// as a miss. The caller then requests the note from the server.
		if (noteFile.length() != mNoteSize) {
			noteFile.delete();
		} else {

			try {

				fs = new FileReader(noteFile);

				reader = new BufferedReader(fs);

				// The whole stream is stored as one line, so only the first line is read.
				String line = reader.readLine();
				if (line != null) {
					mDrawUnit = PGUtil.getIntArrayByString(line);
					computerWH(mDrawUnit);
					mDrawLength = line.length();
					if (PGUtil.isDEBUG())
						Log.i("NoteReadActivity", "readSDFile,mDrawLength:"
								+ mDrawLength+",file.length:"+noteFile.length());
				}
				return true;

			} catch (Exception e) {
				e.printStackTrace();

			} catch (OutOfMemoryError e) {
				System.gc();

			} finally {
				try {
					if (fs != null) {
						fs.close();
					}

					if (reader != null) {
						reader.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				System.gc();
			}
		}
		return false;
	}

	/**
	 * Synchronized, and it overwrites any earlier content because append is false.
	 */
	public synchronized void WriteFiletoSD(String rootPath, String content) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {

			File file2 = new File(rootPath + "/huaba/common/note/");
			if (!file2.exists()) {
				file2.mkdirs();
			}
			file = new File(mNotePath);

			if (!file.exists()) {
				file.createNewFile();
			}

			bos = new BufferedOutputStream(new FileOutputStream(file, false));

			bos.write(content.getBytes());
			bos.flush();

		} catch (Exception e) {
			e.printStackTrace();
			// Errors whose message mentions space broadcast the no-space action, and others
			// broadcast the write-error action. Each broadcast is gated by a preference that
			// defaults to true.
			if (e.getMessage().toString().contains("space")) {
				if (mSettings.getBoolean("no_space", true)) {

					intent = new Intent();
					intent.setAction("no.sdcard.space.action");
					sendBroadcast(intent);

				}
			} else {
				if (mSettings.getBoolean("write_error", true)) {

					intent = new Intent();
					intent.setAction("write.sdcard.error.action");
					sendBroadcast(intent);

				}
			}

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	Intent intent;

	private void writeDraft() {
		File file = null;

		BufferedOutputStream bos = null;
		try {
			file = new File(HuabaApplication.getRootPath() + "/huaba/"
					+ "recorver" + ".du");
			bos = new BufferedOutputStream(new FileOutputStream(file, false));
			byte[] bufData = new byte[4];
			for (int i = 0; i < mDrawUnit.length; i++) {
				bufData = PGUtil.i2b(mDrawUnit[i]);
				bos.write(bufData);
			}
			bos.flush();
			bos.close();
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(NoteReadActivity.this,
							"文件恢复至/huaba/recorver.du", Toast.LENGTH_LONG)
							.show();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示等待对话框
	 * 
	 * @param message
	 *            提示语句id
	 */
	private void showWaitDialog(int message) {
		// A fresh cancelable dialog replaces the field each time. BadTokenException is caught for
		// when the window is no longer valid.
		try {
			mProgressDialog = new CommonDialog(this);
			// dialog view
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.window_layout, null);
			TextView msgText = (TextView) contentView
					.findViewById(R.id.progress_message);
			msgText.setText(message);

			mProgressDialog.setContentView(contentView);
			mProgressDialog.setCancelable(true);

			mProgressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 隐藏等待对话框
	 */
	private void dismissWaitDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private CommonDialog mDialog;

	// 底部radio按钮
	private View notePlayBar;

	private void showConfirmExitDialog(int msg) {
		try {
			// Not cancelable, so the only way out is the button, which closes the dialog and
			// leaves the activity the same way the back key does.
			mDialog = new CommonDialog(this);
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.one_button_dialog, null);
			View btn = contentView.findViewById(R.id.confirm_button);
			TextView infoText = (TextView) contentView
					.findViewById(R.id.sd_text);
			infoText.setText(msg);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					onBackPressed();
				}
			});
			mDialog.setContentView(contentView);
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查SD卡，不可用时提示并返回null
	 */
	private String checkSD() {
		// A null path posts message 4 for a toast; the handler exists already because it is a
		// field initializer.
		String sd = BitmapCache.getInstance().getSdPath();
		if (sd == null) {
			handler.sendEmptyMessage(4);
		}
		return sd;
	}

	private void setButtonBg_play() {
		// Paused state: the second tab becomes share, which onClick detects by its text.
		PGUtil.setCompoundDrawables(this, 20, mPlayTab, R.drawable.icon_play);
		mPlayTab.setText(R.string.play);

		PGUtil.setCompoundDrawables(this, 20, mFfTab, R.drawable.icon_share);
		mFfTab.setText(R.string.share);
	}

	private void setButtonBg_pause() {
		// Playing state: the second tab becomes the speed control with the plain label.
		PGUtil.setCompoundDrawables(this, 20, mPlayTab, R.drawable.icon_pause);
		mPlayTab.setText(R.string.pause);

		PGUtil.setCompoundDrawables(this, 20, mFfTab, R.drawable.icon_gofor);
		mFfTab.setText(R.string.note_ff_str);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Controls are shown again, and the marker scan is allowed to run.
		showViews();
		setRunning(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Global RecordPaintInstance and PGUtil state is reset so the next screen starts clean.
		// Then bitmaps and sounds are released, the receiver is unregistered, and the activity is
		// removed from ExitApplication's list.
		PGUtil.dismissPop();
		RecordPaintInstance.getInstance().paintMaskFilter = 0;
		PGUtil.isInPaint = false;
		RecordPaintInstance.getInstance().paintMode = 0;
		RecordPaintInstance.getInstance().clearRecord();
		if (soundsMgr != null) {
			soundsMgr.close();
		}
		if (mPaintView != null) {
			mPaintView.clear();
		}
		PGUtil.clearBmp(avatarBit);
		PGUtil.clearBmp(mBackViewBitmap);

		unregisterReceiver(myReceiver);

		ExitApplication.getInstance().removeActivity(this);
		mDrawUnit = null;
		System.gc();
	}

	class MyImageCallback implements AsyncImageLoader.ImageCallBack {

		private ImageView iv ;

		public MyImageCallback(ImageView iv) {

			this.iv = iv;

		}

		@Override
		public void imageLoad(Bitmap imageDrawable) {

			iv.setImageBitmap(imageDrawable);

		}

	}

}
