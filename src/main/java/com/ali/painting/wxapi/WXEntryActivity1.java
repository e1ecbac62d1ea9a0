/*
 * Plays back a recorded drawing note opened from a WeChat message, and lets the user pause, drag
 * the seekbar to a point, speed up, and share a screenshot. onCreate registers with the WeChat API
 * and hands it the launch intent; onReq takes the note id from the message, sets a local cache
 * path and requests the note info, which arrives at the handler as a Note and fills the header.
 * Tapping play loads the stroke array from the cached .du file or downloads it, caching it on the
 * way, and commonProcess then starts, pauses or resumes a DrawNote drawing onto a BackView.
 * replayNote indexes the stroke array into four record lists, guarded by the noteSeekbar lock,
 * which the seekbar listener reads to restore pen state after a drag. Handler messages move
 * results from other threads back to the main thread and drive the screenshot-and-share step.
 */
package com.ali.painting.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.http.FailtureCallback;
import com.ali.painting.http.HttpManager;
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
import com.ali.painting.model.NetNote;
import com.ali.painting.model.Note;
import com.ali.painting.service.myservice.DrawNote;
import com.ali.painting.ui.BackView;
import com.ali.painting.ui.ShareActivity;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the click listener for the play, speed/share, fast-forward and result-image controls and
 * for the canvas, and as the WeChat event handler that handleIntent calls back in onCreate.
 */
public class WXEntryActivity1 extends BaseActivity implements View.OnClickListener,
		IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	
	/**
	 * Each entry in these four lists is an int[] built by replayNote; element 0 is an x offset
	 * along the seekbar, computed as index * seekbar width / stroke count.
	 */
	ArrayList<Object> blankList = new ArrayList<Object>();   // 画面中断数据 [起点比例,时间点]
	ArrayList<Object> colorList = new ArrayList<Object>();   // 画笔颜色数据 [起点比例,时间点,画笔颜色]
	ArrayList<Object> sizeList = new ArrayList<Object>();    // 画笔大小数据 [起点比例,时间点,画笔大小]
	ArrayList<Object> screenList = new ArrayList<Object>();  // 画笔清屏数据 [起点比例,画布宽,画布高]
	private int screenWidth = 0;
	private int screenHeight = 0;
	private DrawNote mDrawNote = null;
	private int code = 0;
	/**
	 * Empty means there is no usable local cache file; goToShowMsg and WriteFiletoSD set it, and
	 * both reset it to "" when the path check or the write fails.
	 */
	private String mNotePath = "";
	private boolean isFastDownLoad = false;
	/**
	 * Runs on the main thread and turns messages posted by this class, by DrawNote (which receives
	 * it) and by network callbacks into UI changes.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// 截图并分享
			case 2:
				if(soundsMgr != null) {
					soundsMgr.play(R.raw.kuaimen, 0);
				}
				// A null path means checkSD has already posted message 4, so no screenshot is
				// taken and ret stays false.
				String path = checkSD();
				boolean ret = false;
				if (path != null) {
					ret = shot(path);
				} else {
					mFfTab.setEnabled(true);
				}
				
				if (ret) {
					dismissWaitDialog();
					mFfTab.setEnabled(true);
					showShareResult(path);
				} else {
					dismissWaitDialog();
					noteReadBar.setVisibility(View.VISIBLE);
					notePersonalInfo.setVisibility(View.GONE);
				}
				break;
			
			case 3:
				// Moves the seekbar to match drawing progress, e.g. cBackPathSize 500 of 1000
				// units with max 100 gives 500 * 100 / 1000 = 50; the length check avoids dividing
				// by zero.
				if (mDrawUnit != null && mDrawUnit.length > 0) {
						noteSeekbar.setProgress(mPaintView.cBackPathSize * noteSeekbar.getMax() / mDrawUnit.length);
				}
				break;
			
			case 4:
				shareHuabaLogo.setVisibility(View.GONE);
				verification.setVisibility(View.GONE);
				PGUtil.showToast(WXEntryActivity1.this,R.string.disc);
				break;
			
			case 5:  //请求数据
				getNoteContent(mNoteId);
				break;
				
			case 8:    // 快进播放结束
				// Ends a fast-forward run by restoring the normal speed value 30, re-enabling the
				// button and hiding the spinner; mReplayFlag = true makes the next play tap
				// restart from the beginning in commonProcess.
				isFastDownLoad = false;
				PGUtil.setPlaySpeed(30);
				fastForward.setClickable(true);
				fastforward_progress.setVisibility(View.GONE);
				mReplayFlag = true;
				setButtonBg_play();
				if (mDrawUnit != null && noteSeekbar != null && mPaintView != null) {
					if (mDrawUnit.length > 0) {
						noteSeekbar.setProgress(mPaintView.cBackPathSize * noteSeekbar.getMax() / mDrawUnit.length);
					}
				}
				break;
			
			case 100:
				// Expects msg.obj to be a Note; the header fields and the thumbnail URL are copied
				// out before bundleData displays them.
				if (msg.obj != null) {
					currNote = (Note)msg.obj;
					if (currNote != null) {
						mNoteAuthor = currNote.getNoteAuthor();
						mNoteAuthorPhoto = currNote.getNoteAuthorPhoto();
						mNoteTitle = currNote.getNoteTitle();
						mCreateTime = currNote.getNoteCreateTime();
						noteUrl=currNote.getNailPath();
					}
					
					bundleData();
				}
				break;
			
			case 101:
				// Sent by the download parser once mDrawUnit is filled; it starts playback, and
				// removing any queued 1000 stops that message from acting after the dialog is
				// already gone.
				commonProcess();
				PGUtil.dismissProgressDialog();
				this.removeMessages(1000);
				break;
				
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
				
			default:
				break;
			
			}
			
		}
	};
	
	int i=0;
	Bitmap bmp=null;
	private String photoName="";
	
	// MySeekbar 进度发生改变时的响应事件.
	SeekBar.OnSeekBarChangeListener pagePlaySeekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags by the user rebuild state; progress set by code, as in cases 3 and 8, is
			// ignored here.
			if (fromUser == true) {
				if (mPaintView != null) {
					if (mDrawUnit != null) {
						int max = seekBar.getMax();
						int width = seekBar.getWidth();
						// Converts progress into a seekbar x offset in the same units as each
						// record's element 0, e.g. progress 50 of max 100 on a 400-px bar gives px
						// = 200.
						int px = progress * width / max;
						if (mPaintView.mBitmap != null) {
							// The canvas is wiped, and each lookup below picks the last record at
							// or before px, so pen color, width and zoom match that point.
							mPaintView.mBitmap.eraseColor(Color.TRANSPARENT);
						}

						// Same lock the indexing thread in replayNote holds while clearing and
						// refilling the lists, so a drag never reads a half-built list.
						synchronized (noteSeekbar) {
						if (!colorList.isEmpty()) {
							int pos = getMinInstancePos(width, px, colorList);
							if (pos > -1) {
								mPaintView.mPaint.setColor(((int[])colorList.get(pos))[2]);
							}
						}

						if (!sizeList.isEmpty()) {
							int pos = getMinInstancePos(width, px, sizeList);
							if (pos > -1) {
								mPaintView.mPaint.setStrokeWidth(((int[])sizeList.get(pos))[2]);
							}
						}

						if (!screenList.isEmpty()) {
							int pos = getMinInstancePos(width, px, screenList);
							if (pos > -1) {
								// Scales the canvas by the ratio of this screen to the recorded
								// canvas size, e.g. screen width 720 over a recorded width of 480
								// gives zoomw = 1.5.
								mPaintView.zoomw = (float)screenWidth / (float)((int[])screenList.get(pos))[1];
								mPaintView.zoomh = (float)screenHeight / (float)((int[])screenList.get(pos))[2];
							}
						}

						if (!blankList.isEmpty()) {
							int pos = getMinInstancePos(width, px, blankList);
							if (pos > -1) {
								// Jumps to the stroke index stored with the nearest earlier break
								// record; with no earlier break the index is taken in proportion
								// to progress, e.g. 1000 units at progress 50 of 100 gives 500.
								mPaintView.cBackPathSize = ((int[])blankList.get(pos))[1];
							} else {
								mPaintView.cBackPathSize = (mDrawUnit.length * progress) / max;
							}
						} else {
							mPaintView.cBackPathSize = (mDrawUnit.length * progress) / max;
						}
						}
					}
				}
			}
		}
	};
	/**
	 * Read by the indexing thread in replayNote and written by onPause and onResume; every access
	 * goes through the obj lock.
	 */
	boolean isRunning = true;
	Object obj = new Object();
	
	BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any component sending this action closes this screen, and playback is stopped first
			// so DrawNote stops drawing into the finished activity.
			if ("com.ali.painting.ui.NoteReadActivity".equals(action)) {
				if (mDrawNote != null) {
					mDrawNote.stopPlaying();
				}
				finish();
			}
		}
	};
	
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Shows the note content and starts a fresh replay at normal speed once the out
			// animation finishes.
			mNoteContentLayout.setVisibility(View.VISIBLE);
			replayNote();
			setButtonBg_pause();
			PGUtil.setPlaySpeed(30);
		}
	};
	private SharedPreferences mSettings;
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"--------onCreate--------");
		setContentView(R.layout.read_for_wx);
		regWX();
		// Runs before initResourceFromRef, so onReq can fire while the views are still unbound;
		// goToShowMsg binds them itself when resultImage is null.
		wxapi.handleIntent(getIntent(),this);
		
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.ali.painting.ui.NoteReadActivity");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, iFilter);
		
		ExitApplication.getInstance().addActivity(this);
		initResourceFromRef();
		mNoteContentLayout.setVisibility(View.VISIBLE);
		setButtonBg_play();
		loadAnimation();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// These screen dimensions size each new BackView and serve as the target size for the zoom
		// ratios in the seekbar listener.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		soundsMgr = new SoundsMgr(this, 2);
		mPaint = createPaint(screenHeight);
	}

	@Override
	protected void onRestart() {
		Log.i("NoteReadActivity","-----onRestart------>");
		super.onRestart();
	}
	
	private void loadAnimation() {
		mOutNoteAnim = AnimationUtils.loadAnimation(this, R.anim.out_main_anim);
		mOutNoteAnim.setAnimationListener(mAnimationListener);
	}
	
	private void initResourceFromRef() {
		mPaintLayout = (RelativeLayout)findViewById(R.id.display_for_note);
		mNoteContentLayout = findViewById(R.id.note_content_layout);
		noteReadBar = findViewById(R.id.note_read_bar);
		notePersonalInfo=findViewById(R.id.note_personal_info);
		mNoteTitleText = (TextView)findViewById(R.id.note_title_text);
		mNoteAuthorText = (TextView)findViewById(R.id.note_author_text);
		mNoteCreatetimeText = (TextView)findViewById(R.id.note_createtime_text);
		mAuthorPhotoView = (ImageView)findViewById(R.id.author_photo_view);
		mPlayTab = (TextView)findViewById(R.id.note_play_tab);
		mPlayTab.setOnClickListener(this);
		mFfTab = (TextView)findViewById(R.id.note_ff_or_camera_tab);
		mFfTab.setOnClickListener(this);
		verification=(TextView)findViewById(R.id.verification);
		shareHuabaLogo=(ImageView)findViewById(R.id.share_huaba_logo);
		mTitleView = findViewById(R.id.read_note_title);
		noteSeekbar = (MySeekbar)findViewById(R.id.note_seekbar);
		noteSeekbar.bringToFront();
		noteSeekbar.setOnSeekBarChangeListener(pagePlaySeekbarListener);
		fastForward = (ImageButton)findViewById(R.id.fastforward);
		fastForward.bringToFront();
		fastForward.setOnClickListener(this);
		fastforward_progress = (ProgressBar)findViewById(R.id.fastforward_progress);
		resultImage = (ImageView)findViewById(R.id.result_image);
		resultImage.setOnClickListener(this);
	}
	
	// 获取列表中起点不大于给定进度、且与之误差最小的位置，没有则返回-1.
	private int getMinInstancePos(int col, int pos, ArrayList<Object> ls) {
		int ret = -1;
		int min = col;
		for (int i=0; i<ls.size(); i++) {
			int instanceValue = pos - ((int[])(ls.get(i)))[0];
			// (pos-initTime)取min.
			if (instanceValue >= 0) {
				if (instanceValue < min) {
					min = instanceValue;
					ret = i;
				}
			}
		}
		
		return ret;
	}
	
	// 创建一个画笔.
	private Paint createPaint(int screenHeight) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		return mPaint;
	}
	
	public boolean isRunning() {
		synchronized (obj) {
			return this.isRunning;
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
		MobclickAgent.onPause(this);
		// Clearing the flag makes a running indexing loop in replayNote stop early at its next
		// element.
		setRunning(false);
	}

	// 重新播放笔记.
	private void replayNote() {
		if (mDrawUnit != null) {
			// Cleared so a later play tap resumes this run instead of restarting; case 8 sets it
			// again.
			mReplayFlag = false;
			if (mPaintView != null) {
				// The old canvas is dropped and a new BackView built so a replay starts from a
				// blank bitmap.
				mPaintLayout.removeAllViews();
				mPaintView = null;
			}
			mPaintView = new BackView(this, screenWidth, screenHeight, mPaint,
					soundsMgr, null, false);
			mPaintView.setOnClickListener(this); // 设置画布的监听事件.
			mPaintLayout.addView(mPaintView);
			noteSeekbar.initPointLength();

			new Thread() {

				public void run() {
					super.run(); // 获取seekbar的宽度，seekbar的最大滑动距离.
					// Width is read on the worker thread when it runs; element 0 of every record
					// is scaled by it.
					int width = noteSeekbar.getWidth();
					Log.i("NoteReadActivity", "----------->getWidth:" + width
							+ ",getMax():" + noteSeekbar.getMax());

					int size = mDrawUnit.length;

					synchronized (noteSeekbar) {

					if (!blankList.isEmpty()) {
						blankList.clear();
					}

					if (!colorList.isEmpty()) {
						colorList.clear();
					}

					if (!sizeList.isEmpty()) {
						sizeList.clear();
					}

					if (!screenList.isEmpty()) {
						screenList.clear();
					}

					// 依据mDrawUnit中的数据，记录实际绘画过程中的数据.
					for (int i = 0; i < size; i++) {
						// Every element is checked against the markers below; the data element
						// that follows a marker is copied into the record.
						if (isRunning()) {
							if (mDrawUnit[i] == 700000) {
								int[] instance = new int[2];
								// Example: index 250 of 1000 units on a 400-px seekbar gives start
								// 250 * 400 / 1000 = 100.
								instance[0] = i * width / size;
								instance[1] = i;
								blankList.add(instance);
							} else if (mDrawUnit[i] == 300000) {
								int[] instance = new int[3];
								instance[0] = i * width / size;
								instance[1] = i;
								instance[2] = mDrawUnit[i + 1];
								colorList.add(instance);
							} else if (mDrawUnit[i] == 400000) {
								int[] instance = new int[3];
								instance[0] = i * width / size;
								instance[1] = i;
								instance[2] = mDrawUnit[i + 1];
								sizeList.add(instance);
							} else if (mDrawUnit[i] == 600000) {
								int[] instance = new int[3];
								instance[0] = i * width / size;
								// Canvas-size records keep the two following elements as recorded
								// width and height instead of the stroke index.
								instance[1] = mDrawUnit[i + 1];
								instance[2] = mDrawUnit[i + 2];
								screenList.add(instance);
							}
						} else {
							break;
						}
					}

					// The seekbar receives the break list once indexing ends, including when
					// onPause stopped the loop early.
					noteSeekbar.setParameter(blankList);
					}
				}
			}.start();
			// Drawing starts at once on the main path while the worker thread above builds the
			// lists in parallel.
			mDrawNote = new DrawNote(mPaintView, mDrawUnit, handler, this); // 创建.
			mDrawNote.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mDrawNote != null) {
			mDrawNote.stopPlaying();
		}
		finish();
	}

	// 公共处理过程.
	private void commonProcess() {
		// Chooses the action from the playback state: with no DrawNote a new replay starts; while
		// playing it pauses; when stopped it restarts if mReplayFlag is set, otherwise it resumes.
		// Each start also resets speed to 30 and swaps the buttons to their pause look.
		if (mDrawUnit != null) {
			if (PGUtil.isDEBUG()) Log.i("NoteReadActivity","-------commonProcess 1---------");
			if (mDrawNote == null) {
				if (PGUtil.isDEBUG()) Log.i("NoteReadActivity","--------commonProcess 2--------");
				replayNote();
				setButtonBg_pause();
				PGUtil.setPlaySpeed(30);

			} else if (mDrawNote.isPlaying()) {
				if (PGUtil.isDEBUG()) Log.i("NoteReadActivity","--------commonProcess 5--------");
				mDrawNote.pause();
				setButtonBg_play();
			} else {
				if (mReplayFlag) {
					replayNote();
					setButtonBg_pause();
					PGUtil.setPlaySpeed(30);
				} else {
					if (PGUtil.isDEBUG()) Log.i("NoteReadActivity","--------commonProcess 13--------");
					mDrawNote.play();
					setButtonBg_pause();
					PGUtil.setPlaySpeed(30);
				}
			}
		}
	}

	private void dismissViews() {
		mTitleView.setVisibility(View.INVISIBLE);
		mAuthorPhotoView.setVisibility(View.GONE);
		noteSeekbar.setVisibility(View.GONE);
		fastForward.setVisibility(View.GONE);
	}
	
	private void showViews() {
		mTitleView.setVisibility(View.VISIBLE);
		mAuthorPhotoView.setVisibility(View.VISIBLE);
		noteSeekbar.setVisibility(View.VISIBLE);
		fastForward.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the canvas toggles the title, avatar, seekbar and fast-forward button, using the
		// title's visibility as the current state.
		if (v == mPaintView) {
			if (mPaintView != null) {
				if (mTitleView.isShown()) {
					dismissViews();
				} else {
					showViews();
				}
			}
		} else if(id == R.id.note_play_tab || id == R.id.result_image) {
			isFastDownLoad = false;
			clickToPlayNote();
		} else if(id == R.id.note_ff_or_camera_tab) {
			// The same tab both shares and sets speed: setButtonBg_play gives it the share label
			// and setButtonBg_pause the fast-forward label, so its text decides the action.
			boolean isCamera = mFfTab.getText().toString().contains(getResources().getString(R.string.share));			
			if(isCamera) {
				shareNote();
			} else {
				// Each tap steps the speed value 30 to 15 (shown X2), 15 to 5 (X4) and 5 to 1
				// (X8); any other value, including 1, returns to 30 with the plain label.
				int value = PGUtil.getPlaySpeed();
				if(value == 5) {   //【快进X8】的点击事件
					mFfTab.setText(new StringBuilder(getResources().
							getString(R.string.note_ff_str)).append("X8").toString());
					PGUtil.setPlaySpeed(1);
				} else if (value == 15) {   //【快进X4】的点击事件
					mFfTab.setText(new StringBuilder(getResources()
							.getString(R.string.note_ff_str)).append("X4").toString());
					PGUtil.setPlaySpeed(5);
				} else if (value == 30) {   //【快进X2】的点击事件
					mFfTab.setText(new StringBuilder(getResources()
							.getString(R.string.note_ff_str)).append("X2").toString());
					PGUtil.setPlaySpeed(15);
				} else {
					mFfTab.setText(R.string.note_ff_str);
					PGUtil.setPlaySpeed(30);
				}
			}
		} else if (id == R.id.fastforward) {
			// After the usual play handling, the run is restarted or resumed with speed 0, the
			// button disabled and a spinner shown until case 8 restores them.
			isFastDownLoad = true;
			clickToPlayNote();
			if (mDrawUnit != null) {
				fastForward.setClickable(false);
				fastforward_progress.setVisibility(View.VISIBLE);
				if (mDrawNote == null || mReplayFlag) {
					replayNote();
				} else {
					if (!mDrawNote.isPlaying()) {
						mDrawNote.play();
					}
				}
				PGUtil.setPlaySpeed(0);
			}
		}
	}

	// 分享笔记.
	private void shareNote() {
		showWaitDialog(R.string.handling);
		
		// A stored invitation code of 0 means none, so the code and logo overlay stay hidden in
		// the screenshot.
		code=mSettings.getInt("my_invitation_code", 0);
		if(code!=0){
			verification.setVisibility(View.VISIBLE);
			verification.setText(code+"");
			
			shareHuabaLogo.setVisibility(View.VISIBLE);
			shareHuabaLogo.bringToFront();
		}
		
		notePersonalInfo.setVisibility(View.VISIBLE);
		notePersonalInfo.bringToFront();
		ImageView note_personal_image=(ImageView)findViewById(R.id.note_personal_image);
		
		if(!PGUtil.isStringNull(mNoteAuthorPhoto)){
			note_personal_image.setImageBitmap(AsyncImageLoader.
					getInstance().loadDrawable(mNoteAuthorPhoto, 
							new MyImageCallback(note_personal_image)));
		}else{
			note_personal_image.setImageResource(R.drawable.negative);
		}
		
		TextView personalName=(TextView)findViewById(R.id.note_personal_name);
		personalName.setText(mNoteAuthor);
		TextView personalNoteName=(TextView)findViewById(R.id.note_personal_notename);
		personalNoteName.setText(getString(R.string.sale_info, mNoteTitle));
		TextView personalTime=(TextView)findViewById(R.id.note_personal_time);
		// mCreateTime is multiplied by 1000 before formatting here, while bundleData passes it
		// unscaled to parseTime.
		personalTime.setText(PGUtil.formatDate(mCreateTime * 1000,null));
		if(mTitleView.isShown()) {
			dismissViews();
		}
		noteReadBar.setVisibility(View.INVISIBLE);
		// The screenshot is taken by the handler after the overlay views have been prepared above.
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	// 点击播放Note.
	private void clickToPlayNote() {
		resultImage.setVisibility(View.GONE);
		fastForward.setClickable(true);
		fastforward_progress.setVisibility(View.GONE);
		// Playback data comes from the cached file when mNotePath names one that reads; otherwise
		// a progress dialog is shown and message 5 starts the download, which ends in message 101.
		if (mDrawUnit == null || mDrawUnit.length == 0) {
			if (readSDFile(mNotePath)) {
				commonProcess();
			} else {
				PGUtil.showProgressDialog(this, handler, R.string.get_note);
				handler.sendEmptyMessage(5);
			}
		} else {
			commonProcess();
		}
	}
	
	private void playNote(){
		if (mDrawUnit == null) {
			showConfirmExitDialog(R.string.get_note_failed);
		} else {
			replayNote();
			setButtonBg_pause();
			PGUtil.setPlaySpeed(30);
		}
	}
	
	/**
	 * Returns true only when external storage is mounted and writable, the file exists and reading
	 * does not fail; an empty file still returns true but leaves mDrawUnit as it was.
	 */
	public boolean readSDFile(String path) {
		if(path == null || "".equals(path)) {
			return false;
		}
		
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		// we can read the External Storage...
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			BufferedReader br = null;
			File file = new File(path);
			if (!file.exists()) {
				return false;
			}
			
			try {
				br = new BufferedReader(new FileReader(file));;
				// The whole stroke array is expected on the first line, matching the single-string
				// body written by WriteFiletoSD.
				String str = br.readLine();
				if (str != null) {
					mDrawUnit = PGUtil.getIntArrayByString(str);
				}
				
				ret = true;
			} catch(Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError err) {
				System.gc();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restores the normal bottom bar in case a share overlay was left showing, and re-enables
		// the indexing loop.
		noteReadBar.setVisibility(View.VISIBLE);
		notePersonalInfo.setVisibility(View.GONE);
		setRunning(true);
	}

	@Override
	protected void onDestroy() {
		// Releases what this screen owns: stops drawing, clears the shared paint record, closes
		// sounds, cleans the canvas, unregisters the receiver and drops the stroke array.
		super.onDestroy();
		if (mDrawNote != null) {
			mDrawNote.stopPlaying();
		}
		RecordPaintInstance.getInstance().clearRecord();
		if (soundsMgr != null) {
			soundsMgr.close();
		}
		if (mPaintView != null) {
			mPaintView.clean();
		}
		unregisterReceiver(mBroadcastReceiver);
		ExitApplication.getInstance().removeActivity(this);
		PGUtil.clearBmp(bmp);
		mDrawUnit = null;
		System.gc();
	}

	// 数据处理.
	private void bundleData() {
		// With no stroke data yet, the note's thumbnail is shown in resultImage, and tapping it
		// starts playback through onClick.
		if(mDrawUnit == null) {
			resultImage.setVisibility(View.VISIBLE);
			resultImage.setImageBitmap(AsyncImageLoader
					.getInstance().loadDrawable(noteUrl, 
							new MyImageCallback(resultImage)));
		}

		mNoteTitleText.setText(mNoteTitle);
		mNoteAuthorText.setText(mNoteAuthor);
		mNoteCreatetimeText.setText(PGUtil.parseTime(mCreateTime));
		
		if(!PGUtil.isStringNull(mNoteAuthorPhoto)){
			mAuthorPhotoView.setImageBitmap(AsyncImageLoader.
					getInstance().loadDrawable(mNoteAuthorPhoto,new MyImageCallback(mAuthorPhotoView)));
		}else{
			mAuthorPhotoView.setImageResource(R.drawable.negative);
		}
		// The invitation code text is filled here, but shareNote decides whether it is visible.
		verification.setText(mSettings.getInt("my_invitation_code", 0)+"");
	}
	
	// 截图所需的控件.
	private View mTitleView, mNoteContentLayout, noteReadBar,notePersonalInfo;
	private TextView mNoteAuthorText, mNoteTitleText, mNoteCreatetimeText;
	private ImageView mAuthorPhotoView, shareHuabaLogo,resultImage;
	private TextView mPlayTab;
	private TextView mFfTab;
	private TextView verification;
	private Animation mOutNoteAnim;
	
	// 画图所需的参数和控件.
	private SoundsMgr soundsMgr;
	private CommonDialog mProgressDialog;
	private RelativeLayout mPaintLayout;
	private BackView mPaintView;
	private int mDrawUnit[];
	private MySeekbar noteSeekbar;
	private ProgressBar fastforward_progress;
	private ImageButton fastForward;
	private Paint mPaint;
	private boolean mReplayFlag;
	
	// 存取数据所需的控件.
	private String mNoteId;
	private String noteUrl;
	private String mNoteAuthor;
	private String mNoteAuthorPhoto;
	private String mNoteTitle;
	private long mCreateTime;
	
	
	/**
	 * 异步加载图片
	 *
	 */
	class MyImageCallback implements AsyncImageLoader.ImageCallBack{
		private ImageView iv;
		public MyImageCallback(ImageView iv){
			this.iv=iv;
		}
		
		@Override
		public void imageLoad(Bitmap b) {
			// Receives the bitmap once an asynchronous load finishes; the same ImageView was first
			// given loadDrawable's return value.
			iv.setImageBitmap(b);
		}
		
	}
	
	private NetNote note;
	private Note currNote;
	
	/**
	 * Window token errors are caught and printed so a dialog shown while the window cannot host it
	 * does not crash the screen.
	 */
	private void showWaitDialog(int id) { // progress dialog
		try {
			mProgressDialog = new CommonDialog(this);
			View v = LayoutInflater.from(this).inflate(
					R.layout.window_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.progress_message);
			tv.setText(id);
			mProgressDialog.setContentView(v);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	private void dismissWaitDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private CommonDialog mDialog;
	/**
	 * The dialog cannot be cancelled; its only button closes it and behaves like back, stopping
	 * playback and finishing the screen.
	 */
	private void showConfirmExitDialog(int resId) {
		try {
			mDialog = new CommonDialog(this);
			View v = LayoutInflater.from(this).inflate(R.layout.one_button_dialog, null);
			View confirmButton = v.findViewById(R.id.confirm_button);
			TextView titleText = (TextView)v.findViewById(R.id.sd_text);
			titleText.setText(resId);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					onBackPressed();
				}
			});
			
			mDialog.setContentView(v);
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
	
	// 截屏，将结果放入相应的目录下.
	private boolean shot(String path) {
		boolean ret = false;
		BufferedOutputStream out = null;
		try {
			Log.e("NoteReadActivity","shot");
			View v = getWindow().getDecorView();
			
			// Lays the decor view out at the full screen size before reading its drawing cache, so
			// the capture covers the whole screen.
			v.layout(0, 0, screenWidth, screenHeight);
			v.setDrawingCacheEnabled(true);
			// Copies the cache into a new bitmap, which bmp holds until clearBmp releases it in
			// the finally block.
			bmp = Bitmap.createBitmap(v.getDrawingCache());
			File filePath = new File(path + "/huaba/common/screen/");
			if (!filePath.exists()) {
				// Missing folder levels are created.
				filePath.mkdirs();
			}
			
			// photoName must be set here before showShareResult builds the same path from it; the
			// current milliseconds keep names distinct between shots.
			photoName = System.currentTimeMillis() + "screen.jpg";
			File file = new File(path + "/huaba/common/screen/" + photoName);
			out = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			ret = true;
		} catch (Exception e) {
			sendBroadcast(new Intent("write.sdcard.error.action"));
			Log.e("NoteReadActivity", "Exception", e);
			PGUtil.clearBmp(bmp);
			mFfTab.setEnabled(true);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			System.gc();
			Log.e("NoteReadActivity", "OutOfMemoryError", err);
			PGUtil.clearBmp(bmp);
		} finally {
			PGUtil.clearBmp(bmp);
			shareHuabaLogo.setVisibility(View.GONE);
			verification.setVisibility(View.GONE);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}

		return ret;
	}
	
	// 显示分享的页面并传值.
	private void showShareResult(String sd) {
		// The extras carry the screenshot path, the note title, author and id to ShareActivity.
		Intent shareIntent = new Intent(WXEntryActivity1.this, ShareActivity.class);
		shareIntent.putExtra("pic", sd + "/huaba/common/screen/" + photoName);
		shareIntent.putExtra("full", "yes");
		
		shareIntent.putExtra("notename", mNoteTitle);
		shareIntent.putExtra("noteauthor", mNoteAuthor);
		shareIntent.putExtra("noteid", String.valueOf(mNoteId));
		
		startActivity(shareIntent);
	}	
	
	// 检查SD卡.
	private String checkSD() {
		// A null SD path posts message 4 and returns null, so every caller skips file work.
		String path = BitmapCache.getInstance().getSdPath();
		if (path == null) {
			handler.sendEmptyMessage(4);
			return null;
		}
		
		return path;
	}
	
	// 设置【播放】按钮的背景
	private void setButtonBg_play() {
		// Stopped or paused state: the play icon, and the second tab turns into share.
		mPlayTab.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_play), null, null);
		mPlayTab.setText(R.string.play);
		mFfTab.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_share), null, null);
		mFfTab.setText(R.string.share);
	}
	
	//设置[暂停]按钮的背景
	private void setButtonBg_pause() {
		// Playing state: the pause icon, and the second tab turns into fast-forward, whose text
		// onClick reads to pick the speed.
		mPlayTab.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_pause), null, null);
		mPlayTab.setText(R.string.pause);
		mFfTab.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_gofor), null, null);
		mFfTab.setText(R.string.note_ff_str);
	}
	
	/** 将笔划的数据存入文件.
	 * @param path
	 * @param body
	 */
	public synchronized void WriteFiletoSD(String path, String body){
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			File mPath = null;
			// The cache file is named after mNoteId with a .du extension in the note folder under
			// the SD path.
			mPath = new File(path + "/huaba/common/note/");
			if (!mPath.exists()) {
				mPath.mkdir();
			}
			
			String tmp = path + "/huaba/common/note/" + mNoteId + ".du";
			File mFile = new File(tmp);
			// A note id that resolves outside the note folder aborts the write and clears
			// mNotePath.
			if (!isInsideFolder(mPath, mFile)) {
				mNotePath = "";
				return;
			}
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			
			// The file is opened in overwrite mode, so each call replaces any existing
			// content.
			bos = new BufferedOutputStream(new FileOutputStream(mFile, false));
			// The body is written in the platform default charset.
			byte[] buf = body.getBytes();
			bos.write(buf);
			bos.flush();
			mNotePath = mFile.getAbsolutePath();
		} catch (Exception e) {
			String action = null;
			// The broadcast type depends on whether the error message mentions space, and each one
			// can be turned off by its preference, both defaulting to on.
			if (e.getMessage().toString().contains("space")) {
				if (mSettings.getBoolean("no_space", true)) {
					action = "no.sdcard.space.action";
				}
			} else {
				if (mSettings.getBoolean("write_error", true)) {
					action = "write.sdcard.error.action";
				}
			}
			
			if (action != null) {
				intent = new Intent();
				intent.setAction(action);
				sendBroadcast(intent);
			}
			// Clearing the path after a failed write makes readSDFile fail later, so the note is
			// downloaded again instead.
			mNotePath = "";
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				Log.e("HistoryRecod","Exception", e);
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator: for folder /sd/huaba/common/note, the
	 * file .../note/42.du passes, an id of ../x resolving to /sd/huaba/common/x.du fails, and a
	 * sibling notes2 folder fails because of the separator; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private IWXAPI wxapi;
	
	//注册微信分享
	private void regWX(){
		// The API object must exist before onCreate calls handleIntent on it.
		wxapi=WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
		wxapi.registerApp("YOUR_WX_APP_ID");
		
	}
	@Override
	public void onReq(BaseReq arg0) {
		Log.i(TAG,"------onReq------toString:"+arg0.toString());
		Log.i(TAG,"------onReq------transaction:"+arg0.transaction);
		Log.i(TAG,"------onReq------arg0.getType():"+arg0.getType());
		// Only a request to show a message from WeChat is handled; every other request type is
		// only logged.
		switch (arg0.getType()) {
		case 4: // 微信中点击消息打开
			 goToShowMsg((ShowMessageFromWX.Req) arg0);
			break;

		default:
			break;
		}
	}

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		// Binds the views when this runs from onCreate before initResourceFromRef has been called.
		if(resultImage == null) {
			initResourceFromRef();
		}
    	WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		Log.i(TAG,"---------obj.extInfo："+obj.extInfo);
		Log.i(TAG,"---------obj.filePath:"+obj.filePath);
		// The message's extInfo is used as the note id for both the cache file name and the server
		// requests.
		mNoteId=obj.extInfo;
        String path = checkSD();
		if (!PGUtil.isStringNull(path)) {
			String notePath = new StringBuilder(path).append("/huaba/common/note/")
					.append(mNoteId).append(".du").toString();
			// Only a cache path that stays inside the note folder is kept; otherwise mNotePath is
			// empty and playback downloads the note.
			if (isInsideFolder(new File(path + "/huaba/common/note/"), new File(notePath))) {
				mNotePath = notePath;
			} else {
				mNotePath = "";
			}
		}
		
        // Passes the handler in, so the note info comes back to it as message 100.
        HttpManager.getInstance().getNoteInfo(handler, mNoteId);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG,"resp.errCode:" + resp.errCode + ",resp.errStr:"+ resp.errStr);
		// Shows a short toast for denied, cancelled and successful results; other codes only log.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "拒绝", Toast.LENGTH_SHORT).show();
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
			break;

		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	private void getNoteContent(String noteid) {
		// The note id is appended directly to the query string of the request URL.
		StringBuffer buffer1 = new StringBuffer("http://api.painting.example:8900/RegisterDemo1/servlet/");
		buffer1.append("GetNoteContent?noteid=");
		buffer1.append(noteid);
		RequestWrapper<String >rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				Log.i(TAG,"----------->result:"+result);
				// On a non-empty body the stroke text is cached on the SD card, parsed into
				// mDrawUnit and message 101 is posted to start playback on the main thread.
				if (!PGUtil.isStringNull(result)) {
					
					//存储字符串文件.
					String path = checkSD();
					if (path != null) {								
						WriteFiletoSD(path, result);
					}
					mDrawUnit=PGUtil.getIntArrayByString(result);
					handler.sendEmptyMessage(101);					
				}
				return result;
			}
		};
		rw.mParser=parser;
		rw.mUrl=buffer1.toString();
		Log.i(TAG,"---------->url:"+rw.mUrl);
		// A failed request only logs its code here.
		FailtureCallback failture = new FailtureCallback() {
			@Override
			public void doException(int code) {
				Log.i(TAG,"----------code:"+code);
			}
		};
		rw.fCallback = failture;
		// 发送请求
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
}
