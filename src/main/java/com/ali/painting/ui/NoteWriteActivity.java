/*
 * Hosts a drawing canvas (FrontView) over an optional background bitmap, autosaves its stroke data
 * (the int array UIHelper.currDU, of which paintView.currDUSize entries are live) as local drafts,
 * reopens drafts listed by DBAdapter, and publishes the drawing to the server. Network, upload and
 * loading results all come back as messages to the single handler, which dispatches on msg.what
 * and continues the flow on its looper. The shared RecordPaintInstance singleton and the static
 * flags on FrontView and PGUtil hold the brush state that the palette, the popups and the canvas
 * all read. onCreate must run initData, initResourceFromRef, getView and createPaint before
 * initWritePage, because building the view needs the screen size, the layouts and mPaint.
 * Publishing runs processTabClick, then an optional screenshot upload (message 14, then 100 or
 * 101), then commitNote, which either submits the whole note (reply 102) or uploads it in parts
 * from cutNote (replies 103), and ends in submitResult.
 */
package com.ali.painting.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.WriteMarkAdapter;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ColorAdapter;
import com.ali.painting.mode.ColorPickerDialog;
import com.ali.painting.mode.ColorUtil;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.mode.PaintPopWindow;
import com.ali.painting.mode.PaintSeekBarListener;
import com.ali.painting.mode.RecordPaint;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.mode.UIHelper;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.NotePartBean;
import com.ali.painting.model.NotePartResBean;
import com.ali.painting.utils.ImageUtil;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SaveImageThread;
import com.ali.painting.utils.SendToQN;
import com.ali.painting.utils.SoundsMgr;
import com.ali.painting.view.ColorPopWindow;
import com.ali.painting.view.MyBar;
import com.ali.painting.view.MyToast;
import com.ali.painting.view.NoScrollGridView;
import com.ali.painting.view.XListView;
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
import java.util.Date;

/**
 * Implements the gesture callbacks for color picking, the popup menu operations, the seekbar
 * callback and the color popup callback, so those components call back into this activity; several
 * of those callbacks have empty bodies here.
 */
public class NoteWriteActivity extends BaseActivity implements
		View.OnClickListener, FrontView.MyGestureListener,
		PaintPopWindow.PaintOperate, PaintSeekBarListener.PaintCallBack,ColorPopWindow.ColorOperate {

	private static final String TAG = "NoteWriteActivity";


	/**
	 * screenWidth and screenHeight come from the default display in initData and size the
	 * FrontView. stateHeight is passed to the view as its y translation and to each MyBar.
	 */
	private int screenWidth = 0, screenHeight = 0, stateHeight = 0;
	/**
	 * True when the canvas holds an opened draft or a draft already saved under a chosen name.
	 * saveNote and saveNote1 check it together with nativeFileName to overwrite that file instead
	 * of asking for a new name.
	 */
	private boolean isOpen = false;

	/**
	 * Intent extra keys read in initData. They seed the background URL, the relation ids, the note
	 * type, the canvas size and the direction, and a reopened draft restores the same fields from
	 * its Note record.
	 */
	public static final String KEY_BACKURL = "backurl";
	public static final String KEY_OFNOTEID = "ofnoteid";
	public static final String KEY_LASTNOTEID = "lastnoteid";
	public static final String KEY_FROMJID = "fromjid";
	public static final String KEY_NOTETYPE = "notetype";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_DIRECTION = "direction";

	private int mDirection = 0;
	private int mAnonymous = 1;
	private String mNoteAuthor, mNotePath = "";
	private String mJID;
	/**
	 * Counts the parts the server has accepted in the current split upload. commitNote resets it
	 * and message 10 increments it to drive the progress bar.
	 */
	private int successCount = 0;

	private MyBaseAdapter mNoteAdapter;
	private PaintPopWindow paintPopWindow;
	private FrontView paintView;
	private CommonDialog mDialog;
	private CommonDialog mProgressDialog;
	private String jidFolder;
	private ColorPickerDialog dialog;
	private RelativeLayout mPaintLayout, size_layout, alpha_layout;
	private SoundsMgr soundsMgr;
	private Intent intent;
	private String path;
	private boolean fromMain = false;
	private SharedPreferences mSettings;
	ImageFetcher fetcher;

	private WriteMarkAdapter selMarkAdapter;
	private NoScrollGridView markGridview, selMarkGridView;
	private TextView verification, mPickText, mOneBackTab, mMoreTab;
	private ImageView mPickImage, mPickColor;
	private View mPickColorTab, bottomBar, drawBlur;
	private SeekBar size_seekbar, alpha_seekbar;
	private PaintSeekBarListener mSizeSeekbarListener;
	private Paint mPaint;
	/**
	 * Untouched base image of the canvas. initFrontView and forwardCanvas always draw on a copy of
	 * it, so undo can restart from this bitmap and replay the remaining records.
	 */
	private Bitmap drawBitmap;
	private String noteBrief;
	private String defaultPageName;
	private XListView noteList;
	private String drawPath;
	private String nativeFileName;
	private String mNoteTitle;
	private int mNoteType, ofnoteid, lastnoteid, mPoints,mNoteId;
	private String fromjid, maxurl;
	private CheckBox noteAnonCheck, noteSolitaireCheck;
	private EditText noteBriefEdit, coinEdit, noteNameEdit;
	/**
	 * Number of entries read from a draft file by readSDFile, which message 3 hands to drawDraft.
	 */
	private int noteSize;
	private Bitmap shotBmp = null;
	private ArrayList<RecordPaint> recordlist = null;
	private final Context mContext = this;
	
	/**
	 * Every asynchronous result lands here: msg.what picks the step, and arg1, arg2 and obj carry
	 * codes, ids, uuids or URLs depending on the case. Because the work is posted to this handler,
	 * the view and dialog updates run on its looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 closes the global progress dialog and detaches the AsyncImageLoader finish
			// handler.
			case 1:
				PGUtil.dismissProgressDialog();
				AsyncImageLoader.getInstance().mFinishHandler = null;
				break;
			// Failure path for both upload styles. It closes whichever dialog is open (plain
			// progress or part progress) and shows the failure dialog, whose confirm button saves
			// a draft through saveNote1 and then leaves.
			case 2:  //显示提交笔记失败常态框
				  if (mProgressDialog != null && mProgressDialog.isShowing()) {
					  mProgressDialog.dismiss();
		                  showConfirmExitDialog(R.string.submit_note_failed);
				  }
				  if(seekbarDialog != null && seekbarDialog.isShowing()){
					  seekbarDialog.dismiss();
		                  showConfirmExitDialog(R.string.submit_note_failed);
				  }
				break;
			// Message 3 loads an opened draft. readSDFile stores the entry count in noteSize as a
			// side effect, so it must succeed before drawDraft runs; on failure a toast is shown
			// and the loading dialog is closed.
			case 3: 
				// 画稿
				if (readSDFile(drawPath)) {
					paintView.drawDraft(noteSize, handler);
				} else {
					PGUtil.showToast(NoteWriteActivity.this,R.string.no_content);
					dismissProgressDialog();
				}

				break;
			case 4:
				dismissProgressDialog();
				break;
			// arg1 is a result code and obj an id string. On code 1 the id is stored through
			// updateOrInsertOder, and ids "5" and "2" then apply the alpha or open the color
			// picker; code 2 and any other code show different failure toasts.
			case 7: {
				int resultCode=msg.arg1;
				String paintOutteruid=msg.obj.toString();
				if(resultCode==1){
					DBAdapter.getInstance(mContext).updateOrInsertOder(paintOutteruid, 1);
					PGUtil.showToast(mContext, R.string.privilege_success);
					if("5".equals(paintOutteruid)){
						FrontView.mIsChangeColor=true;
						mPaint.setAlpha(RecordPaintInstance.getInstance().alpha);
					}else if("2".equals(paintOutteruid)){
						showColorPickerDialog(true);
					}
				}else if(resultCode==2){
					PGUtil.showToast(mContext, R.string.no_total);
				}else{
					PGUtil.showToast(mContext, R.string.privilege_failed);
				}
				
				break;
			}
			// Sent by onLoadMore after it appends rows to noteLists. The footer is shown or
			// removed according to haveMore before the list refreshes.
			case 8: // 更新Mylistview
				addRemove(haveMore, noteList);
				mNoteAdapter.notifyDataSetChanged();
				break;
			case 10: {
				successCount++;
				Log.i(TAG, "------------->successCount:" + successCount);
				// Progress is the share of parts accepted, using integer division. Example: max
				// 100, num 3 and two accepted parts gives 66. A part's reply can come after the
				// whole note's answer has closed the dialog.
				if (seekbar != null)
					seekbar.setProgress(seekbar.getMax() * successCount / num);
				// obj is the part uuid and arg1 the part index. Deleting the stored row once a
				// part is accepted means reqSendNotePart no longer finds it.
				DBAdapter.getInstance(NoteWriteActivity.this).deletePart(
						msg.obj.toString(), msg.arg1);
				break;
			}
			case 11: // 打开本地笔记列表
				showNoteDialog(R.string.draw_note_str, true);
				break;
			case 13:
				PGUtil.showToast(NoteWriteActivity.this,R.string.not_normal_sign);
				break;
			case 14: // 上传图片
				uploadPhoto();
				break;
			case 15: // 分享
				shareNote1();
				break;
			// Reply to autoRegisterOrLogin from initData. It reloads the account name straight
			// from settings and recomputes the user folder that all draft paths are built from.
			case 42: // 获取到自己的账号ID
				mJID = mSettings.getString("account_username", "");
				jidFolder = PGUtil.getNameFromJID(mSettings);
				break;
			// Reply to getAppreClassInfo from initData. The globally cached classification list is
			// copied into classifyBeanList, which feeds the tag grid of the publish dialog.
			case 49:
				if(PGUtil.dyncActList != null){
					classifyBeanList.addAll(PGUtil.dyncActList);
				}
				break;
			// The screenshot upload succeeded and obj holds its URL. It is kept in imageUrl so
			// that part uploads and part resends send it too, and then the note is committed with
			// it.
			case 100: // 成功上传图片
				dismissProgressDialog();
				imageUrl = msg.obj.toString();
				commitNote(imageUrl);
				break;
			// The screenshot upload failed. The note is still committed, with an empty image URL.
			case 101: // 图片上传失败
				Log.i(TAG, "-----------QN upload image failed------------");
				dismissProgressDialog();
				commitNote("");
				break;
			// Reply to a whole-note submit: arg2 is the new note id and arg1 the result code, both
			// checked by submitResult.
			case 102: // 提交笔记网络请求返回
				mNoteId=msg.arg2;
				submitResult(msg.arg1);
				break;
			// Reply to one part upload. A comnum of -1 marks the final answer for the whole note,
			// carrying the note id. Any other comnum is a single part: result 1 counts it as
			// accepted through message 10, and any other result resends that part once from its
			// stored copy.
			case 103: // 分段上传网络请求返回
				Object partNoteObj = msg.obj;
				if (partNoteObj != null) {
					NotePartResBean bean = (NotePartResBean) partNoteObj;
					if (bean != null) {
						if (bean.getComnum() != -1) {
							if (bean.getResultcode() == 1) {
								Message msg1 = Message.obtain();
								msg1.what = 10;
								msg1.arg1 = bean.getComnum();
								msg1.obj = bean.getUuid();
								handler.sendMessage(msg1);
							} else {
								// When the stored part cannot be found or has no file path, the
								// whole upload is reported as failed through message 2.
								boolean result = reqSendNotePart(
										bean.getUuid(), bean.getComnum());
								if (!result) {
									handler.sendEmptyMessage(2);
								}
							}
						} else {
							// Uses the same success check as a whole-note submit, so a part-split
							// note ends in the same dialog.
							mNoteId = bean.getNoteid();
							submitResult(bean.getResultcode());
						}
					}
				}
				break;
			// A part upload failed at the network level, so it is treated the same as a rejected
			// note.
			case 200: // 分段上传失败
				handler.sendEmptyMessage(2);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A result other than 1, or a missing note id of 0, counts as failure. Success closes both
	 * progress dialogs, shows the success dialog, records the commit time and calls
	 * PGUtil.spendPoint(5).
	 */
	private void submitResult(int result) {
		if (mNoteId==0 || result != 1) {
			handler.sendEmptyMessage(2);
		} else {
			dismissProgressDialog();
			dismissSeekbarDialog();
			showConfirmExitDialog(R.string.submit_note_success);
			PGUtil.lastCommitTime=System.currentTimeMillis(); // 存储提交时间
			PGUtil.spendPoint(5);
			
			// On success the local draft of the same name is removed. The submitted content is
			// then stored under huaba/common/note/<noteId>.du, replacing any existing file with the
			// same id.
			if(path!=null){
				deleteDraft(path, nativeFileName);
				WriteFiletoSD(path, String.valueOf(mNoteId),
						paintView.getDuContent());
			}
		}
	}
	
	/**
	 * Renders the unwatermarked screenshot from getShotBitmap(false) as a JPEG at quality 90 into
	 * filePath, after creating sdPath+folder if it is missing. It returns true only when the file
	 * was written. Out-of-memory only logs, and other exceptions also broadcast the write-error
	 * action. The finally block always shows the bottom bar again, hides the verification text and
	 * frees the composed bitmap.
	 */
	private boolean shot(String sdPath,String folder,String filePath){
		boolean result = false;
		Bitmap bmp=null;
		BufferedOutputStream bos = null;
		try { 
			bmp=getShotBitmap(false);
			File filePath1 = new File(sdPath + folder);
			if (!filePath1.exists()) {
				filePath1.mkdirs();
			}
			File file = new File(filePath);
			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			Log.e(TAG, "OutOfMemoryError", error);
		} catch (Exception e) {
			sendBroadcast(new Intent("write.sdcard.error.action"));
			Log.e(TAG, "Exception", e);
		} finally {
			bottomBar.setVisibility(View.VISIBLE);
			PGUtil.clearBmp(bmp);
			System.gc();
			verification.setVisibility(View.GONE);
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}


	/**
	 * Returns only the first line of the file, or null when the path is empty or reading fails.
	 * reqSendNotePart uses it to resend a part written by cutNote.
	 */
	public String readPartContent(String path) {
		String result = null;
		if (!PGUtil.isStringNull(path)) {
			File file = new File(path);
			FileReader fileReader = null;
			BufferedReader br = null;
			try {
				fileReader = new FileReader(file);
				br = new BufferedReader(fileReader);
				result = br.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileReader != null) {
						fileReader.close();
					}
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	};

	/**
	 * Returns true only when the path is non-empty, external storage is mounted and
	 * PGUtil.getIntArray reports more than zero entries. That count is left in noteSize for
	 * message 3.
	 */
	public boolean readSDFile(String path) {
		boolean isFlag = false;
		if (path != null && !"".equals(path)) {
			String sdState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdState)) {// 若SD卡时装载的
				noteSize = PGUtil.getIntArray(path);
				if (noteSize > 0) {
					isFlag = true;
				}
			}
		}
		return isFlag;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The set-up order matters: initData provides the screen size and Intent fields,
	 * initResourceFromRef finds the views, and mPaint must exist before both the seekbar listener
	 * and initWritePage, which builds a FrontView with it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_for_write);
		initData();
		initResourceFromRef();
		getView();
		mPaint = createPaint();
		mSizeSeekbarListener = new PaintSeekBarListener(this, mPaint);
		// 初始化全局变量
		initWritePage();
		// 设置监听
		size_seekbar.setOnSeekBarChangeListener(mSizeSeekbarListener);
		alpha_seekbar.setOnSeekBarChangeListener(mSizeSeekbarListener);

		if (mNoteType != 6) { // 只有普通笔记，才会在一进来就弹出笔记列表框；
			handler.sendEmptyMessage(11);
		}
		// After 500 ms, one MyBar seeded with the current size and one with the current alpha are
		// added to their layouts. This is also where size_layout and alpha_layout are assigned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				size_layout = (RelativeLayout) findViewById(R.id.size_layout);
				MyBar mSizeBar = new MyBar(mContext,
						RecordPaintInstance.getInstance().size, stateHeight,
						R.drawable.seekbar_thumb_s, 0, size_layout);
				size_layout.addView(mSizeBar);

				alpha_layout = (RelativeLayout) findViewById(R.id.alpha_layout);
				MyBar mAlphaBar = new MyBar(mContext,
						RecordPaintInstance.getInstance().alpha, stateHeight,
						R.drawable.seekbar_thumb_o, 1, alpha_layout);
				alpha_layout.addView(mAlphaBar);
			}
		}, 500);
	}
	
	View note_color_bar;
	ColorAdapter usedGridAdapter;
	/**
	 * Nine base swatches stored as packed ARGB ints. A tap copies color[position] into the shared
	 * paint color, so the grid order and this array must match.
	 */
	private int[] color = { Color.BLACK, Color.WHITE, -1084300,
			-1384676, -7619238, -12682049, -2653710, -540517,
			-74566 };
	/**
	 * Color used for the eraser. onGetColorEnd also maps a fully transparent pick back to this
	 * value.
	 */
	private int eraser=Color.GRAY;
	/**
	 * Nine recently used colors. userColor overwrites the tail of this array with the colors
	 * stored by ColorUtil, and the used grid adapter shows the same array instance, so a refresh
	 * only needs notifyDataSetChanged.
	 */
	private int[] useColor = {   -1373913, -139328,
			-421214,Color.WHITE,-10540246,-8224642,-8224642,-8224642,-8224642};
	
	GridView baseColorView, usedGrid;
	private int itemWidth;
	/**
	 * Sizes the palette from one tenth of the screen width. Example: a width of 1080 gives
	 * itemWidth 108, so both grids are 918 px wide, the swatch rows are 108 px tall and the
	 * palette and eraser icons are 88 px tall.
	 */
	private void getView() {
		
		itemWidth=HuabaApplication.getmScreenWidth()/10;
		
		// 设置color bar的位置
		note_color_bar = findViewById(R.id.note_color_bar);
		// 设置GridView基础颜色
		baseColorView = (GridView) findViewById(R.id.gridcolor1);
		baseColorView.getLayoutParams().width=(int)(itemWidth*8.5);
		baseColorView.setAdapter(new ColorAdapter(mContext, color,itemWidth,true));
		baseColorView.setOnItemClickListener(colorItemclick);
		
		userColor();
		
		// 设置used gridview
		usedGrid = (GridView) findViewById(R.id.usedGrid1);
		usedGrid.getLayoutParams().width=(int)(itemWidth*8.5);
		usedGridAdapter=new ColorAdapter(mContext, useColor,itemWidth,false);
		usedGrid.setAdapter(usedGridAdapter);
		usedGrid.setOnItemClickListener(colorItemclick);
		// 设置色池的高度
		ImageView palette_iv=(ImageView)findViewById(R.id.palette_iv);
		palette_iv.getLayoutParams().height=itemWidth-20;
		
		RelativeLayout palette_relative=(RelativeLayout)findViewById(R.id.palette_relative);
		palette_relative.getLayoutParams().height=itemWidth;
		palette_relative.setOnClickListener(this);
		
		ImageView eraser_iv=(ImageView)findViewById(R.id.eraser_iv);
		eraser_iv.getLayoutParams().height=itemWidth-20;

		RelativeLayout eraser_relative=(RelativeLayout)findViewById(R.id.eraser_relative);
		eraser_relative.getLayoutParams().height=itemWidth;
		eraser_relative.setOnClickListener(this);

	}
	
	/**
	 * 重新读取本地化存储的Color并刷新
	 */
	private void refreshUsedColor(){
		userColor();
		if(usedGridAdapter!=null){
			usedGridAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 读取本地化色值
	 */
	private void userColor(){
		// Copies the stored colors into the end of useColor, keeping their order. Example: three
		// stored colors a, b, c give index 8 = c for i=2, 7 = b for i=1 and 6 = a for i=0, and
		// indices 0 to 5 keep their earlier values. An empty stored string changes nothing.
		String usedColor = ColorUtil.readColortoFile(mContext);
		if (!PGUtil.isStringNull(usedColor)) {
			int[] tempColor = PGUtil.getIntArrayByString(usedColor);
			for (int i = tempColor.length - 1; i >= 0; i--) {
				useColor[useColor.length-1-(tempColor.length-1-i)] = tempColor[i];
			}
		}
	}

	/**
	 * Reads only the first line of f1, parses it into ints and writes each one through PGUtil.i2b
	 * to f2, replacing f2's content. When f1 is empty, f2 is left untouched.
	 */
	public void copyContentByByte(File f1, File f2) throws Exception {
		FileReader fr = new FileReader(f1);
		BufferedReader br = new BufferedReader(fr);
		String str = br.readLine();
		br.close();
		if (str != null) {
			int[] temp = PGUtil.getIntArrayByString(str);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f2, false));
			for (int i = 0; i < temp.length; i++) {
				bos.write(PGUtil.i2b(temp[i]));
			}
			bos.flush();
			bos.close();
			System.gc();
		}
	}

	/**
	 * Reads the launch extras. A width or height of 0 means the canvas size is decided later, from
	 * the screen or the downloaded background. When no account name is stored, an automatic login
	 * is started and its reply arrives as message 42.
	 */
	private void initData() {
		ExitApplication.getInstance().addActivity(this);
		stateHeight = PGUtil.getStateHeightBySetting(this);
		PGUtil.isInPaint = true;
		PGUtil.isShowSizeAlpha = false;
		RecordPaintInstance.getInstance().paintMode = 0;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		soundsMgr = new SoundsMgr(this, 2);
		fetcher = new ImageFetcher(mContext, HuabaApplication.getmScreenWidth(),
				HuabaApplication.getmScreenHeight());
		fromMain = getIntent().getBooleanExtra("frommain", false);
		maxurl = getIntent().getStringExtra(KEY_BACKURL);
		ofnoteid = getIntent().getIntExtra(KEY_OFNOTEID, 0);
		lastnoteid = getIntent().getIntExtra(KEY_LASTNOTEID, 0);
		fromjid = getIntent().getStringExtra(KEY_FROMJID);
		// Type 3 is the default. Type 6 changes several branches: no draft list on start, a
		// different popup mode, publishing without the dialog, a scaled screenshot, and extra
		// fields in autosaves.
		mNoteType = getIntent().getIntExtra(KEY_NOTETYPE, 3);
		mDirection = getIntent().getIntExtra(KEY_DIRECTION, 0);
		bWidth = getIntent().getIntExtra(KEY_WIDTH, 0);
		bHeight = getIntent().getIntExtra(KEY_HEIGHT, 0);
		if (PGUtil.DEBUG) {
			Log.i(TAG, "------------>maxurl:" + maxurl + ",ofnoteid:" + ofnoteid
					+ ",lastnoteid:" + lastnoteid + ",fromjid:" + fromjid
					+ ",mNoteType:" + mNoteType + ",mDirection:" + mDirection);
			Log.i(TAG, "------------>bWidth:" + bWidth + ",bHeight:" + bHeight);
		}
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mNoteAuthor = PGUtil.getNickName(mSettings);
		mJID = PGUtil.cutJid(mSettings.getString("account_username", ""));
		if (PGUtil.isStringNull(mJID)) {
			ReqUtil.autoRegisterOrLogin(this, handler);
		}
		jidFolder = PGUtil.getNameFromJID(mSettings);
		path = checkSD();
		classifySeledList = new ArrayList<AppreciationClassifyBean>();
		classifyBeanList = new ArrayList<AppreciationClassifyBean>();
		// Uses the globally cached classification list when it has entries, and otherwise fetches
		// it; the reply arrives as message 49.
		if (PGUtil.isListNull(PGUtil.dyncActList)) {
			HttpManager.getInstance().getAppreClassInfo(handler, mJID);
		} else {
			classifyBeanList.addAll(PGUtil.dyncActList);
		}
	}

	private void initResourceFromRef() {
		mPaintLayout = (RelativeLayout) findViewById(R.id.paint_for_note);
		verification = (TextView) findViewById(R.id.verification);
		mPickColorTab = findViewById(R.id.note_pickcolor_tab);
		mPickColorTab.setOnClickListener(this);
		mPickImage = (ImageView) findViewById(R.id.pickcolor_image);
		mPickColor = (ImageView) findViewById(R.id.pickcolor_color);
		mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
		mPickText = (TextView) findViewById(R.id.pickcolor_text);
		mOneBackTab = (TextView) findViewById(R.id.note_one_back);
		mOneBackTab.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 25, mOneBackTab, R.drawable.icon_fowward);
		size_seekbar = (SeekBar) findViewById(R.id.size_seekbar);
		size_seekbar.setProgress(RecordPaintInstance.getInstance().size);
		alpha_seekbar = (SeekBar) findViewById(R.id.alpha_seekbar);
		alpha_seekbar.setProgress(RecordPaintInstance.getInstance().alpha);
		mMoreTab = (TextView) findViewById(R.id.note_mood_tab);
		mMoreTab.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 24, mMoreTab, R.drawable.icon_more);
		drawBlur = findViewById(R.id.draw_blur);
		drawBlur.setOnClickListener(this);
		PGUtil.setLayoutClick(this);
		bottomBar = findViewById(R.id.note_bottom_bar);
		// Types 3 and 5 autosave under the default_name title, and every other type under
		// default_name_jielong. defaultPageName is also compared with nativeFileName so that the
		// autosave slot is never overwritten as a named draft.
		if (mNoteType != 3 && mNoteType != 5) {
			defaultPageName = getResources().getString(R.string.default_name_jielong);
		} else {
			defaultPageName = getResources().getString(R.string.default_name);
		}
	}
	

	/**
	 * Both color grids share this listener, and the grid's id picks the source array. Setting
	 * mIsChangeColor makes the canvas pick up the new shared color. The final pickColor call
	 * toggles the color bar, which is shown while these grids can be tapped, so the bar closes
	 * after a choice.
	 */
	AdapterView.OnItemClickListener colorItemclick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Log.i("PaintPopWindow", "-------------arg0.getId():"+parent.getId());
			switch (parent.getId()) {
			case R.id.usedGrid1: {
				FrontView.mIsChangeColor=true;
				RecordPaintInstance.getInstance().color=useColor[position];
				MyToast.getInstance(mContext).showColorToast();
				mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				pickColor();
				break;
			}
			case R.id.gridcolor1: {
				FrontView.mIsChangeColor=true;
				RecordPaintInstance.getInstance().color=color[position];
				MyToast.getInstance(mContext).showColorToast();
				mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				pickColor();
				break;
			}
			}
		}
	};


	private int bWidth = 0, bHeight = 0;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(TAG, "----onResume-----");
		// Forces the canvas to reapply the shared paint color and redraw on return, since another
		// screen may have changed the shared state.
		FrontView.mIsChangeColor=true;
		if(paintView!=null)
			paintView.invalidate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "----onStart-----");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "----onRestart-----");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only sets the stroke shape. Color, width and alpha are applied later through
	 * recordPaintInfo, the seekbar listener and onGetColorEnd.
	 */
	private Paint createPaint() {
		RecordPaintInstance.getInstance().paintMaskFilter = 0; // 没有滤镜的
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		return paint;
	}

	/**
	 * Autosave bookkeeping for the touch listener. The value 1 means no baseline has been taken
	 * yet.
	 */
	private int preSaveDUsize = 1;
	/**
	 * Next autosave threshold in thousands of entries, used while the drawing is small.
	 */
	private int rate1 = 1;
	/**
	 * Set when a draft is opened while its background is still downloading. The download callback
	 * then starts the draft load.
	 */
	private boolean mDraftPending = false;

	/*
	 * 初始化全局变量
	 */
	private void initWritePage() {
		// Resets the canvas to an empty page. Without a background URL, the base bitmap comes from
		// BitmapCache at bWidth x bHeight (the screen size when unset), checkBitmap supplies a
		// fallback, and the view is built at once. With a URL, the view is built only after the
		// download finishes.
		RecordPaintInstance.getInstance().clearRecord();
		isTouch = false;
		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if (PGUtil.isStringNull(maxurl)) {
			Log.i(TAG, "--------->maxurl is null");
			if (bWidth == 0 || bHeight == 0) {
				bWidth = screenWidth;
				bHeight = screenHeight;
			}
			drawBitmap=BitmapCache.getInstance().getBitmap(bWidth, bHeight);
			
			checkBitmap();
			// 初始化Paintlayout
			initFrontView();

		} else {
			Log.i(TAG, "--------->maxurl is not null");
			PGUtil.showProgressDialog(mContext, handler, R.string.loading);
			BitmapUtils.downLoadBitmap(maxurl, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight(), new BitmapUtils.ScaleBitmapListener() {
				
				@Override
				public void onExecuteFinish(Bitmap b) {
					if(b!=null&&!b.isRecycled()){
						// The downloaded bitmap is copied into a mutable ARGB_8888 bitmap before
						// the original is recycled, because the canvas draws on copies of
						// drawBitmap.
						drawBitmap=b.copy(Bitmap.Config.ARGB_8888, true);
						b.recycle();
					}
					// View creation and the pending draft load are posted to the handler so they
					// run on its looper, whichever thread delivers the download result. When the
					// bitmap is missing, the view is not rebuilt and the progress dialog stays
					// open.
					handler.post(new Runnable() {
						public void run() {
							if(drawBitmap!=null&&!drawBitmap.isRecycled()){
								if (bWidth == 0 || bHeight == 0) {
									bWidth = drawBitmap.getWidth();
									bHeight = drawBitmap.getHeight();
								}
								initFrontView();
								PGUtil.dismissProgressDialog();
							}
							if (mDraftPending) {
								mDraftPending = false;
								showProgressDialog(R.string.loading_page);
								handler.sendEmptyMessageDelayed(3, 100);
							}
						};
					});
				}
			});
		}
	}
	
	/**
	 * Does anything only when drawBitmap is missing or recycled. It decodes the bundled background
	 * and scales it to the screen size; after out-of-memory, drawBitmap stays null and
	 * initFrontView builds a view without a bitmap.
	 */
	private void checkBitmap(){
		if(drawBitmap==null||drawBitmap.isRecycled()){
			Bitmap temp = null;
			try {
				temp = BitmapFactory.decodeResource(getResources(),
						R.drawable.mood_essays_background);
				drawBitmap=Bitmap.createScaledBitmap(temp, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight(), true);
				return;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally{
				if(temp!=null)
					temp.recycle();
			}
		}
	}

	/**
	 * Replaces the canvas view. The old view is cleared first, and the new one always gets a copy
	 * of drawBitmap, so strokes never touch the base bitmap kept for undo.
	 */
	private void initFrontView() {
		if (paintView != null) {
			paintView.clear();
			System.gc();
		}
		paintView = null;
		mPaintLayout.removeAllViews();
		if (drawBitmap != null&&!drawBitmap.isRecycled()) {
			if(PGUtil.isStringNull(path))
				paintView = new FrontView(this, screenWidth, screenHeight,
					mPaint, soundsMgr, null,drawBitmap.copy(Bitmap.Config.ARGB_8888, true));
			else
				paintView = new FrontView(this, screenWidth, screenHeight,
						mPaint, soundsMgr, null,PGUtil.copy(drawBitmap, true));
		} else {
			paintView = new FrontView(this, screenWidth, screenHeight, mPaint,
					soundsMgr, null, null);
		}
		paintView.setyTran(stateHeight);
		// The zoom fits the canvas inside the screen, using the smaller of the two ratios on both
		// axes. Example: screen 1080x1920 and canvas 1080x1080 give zoomw 1.0 and zoomh 1.777, so
		// both become 1.0.
		if (bWidth > 0 && bHeight > 0) {
			float zoomw = (float) (screenWidth) / (float) (bWidth);
			float zoomh = (float) (screenHeight) / (float) (bHeight);
			if (zoomw > zoomh) {
				zoomw = zoomh;
				int previewW = (int) ((screenWidth - bWidth * zoomw) / 2);
			} else {
				zoomh = zoomw;
				int previewH = (int) ((screenHeight - bHeight * zoomh) / 2);
			}
			paintView.setZoomWH(zoomw, zoomh);
		} else {
			// With no known canvas size, the screen size is used, so recordSceenSize below always
			// receives a non-zero size.
			bWidth = screenWidth;
			bHeight = screenHeight;
		}
		// 写字流程使用
		paintView.recordPaintInfo(RecordPaintInstance.getInstance().color,
				RecordPaintInstance.getInstance().size,
				RecordPaintInstance.getInstance().alpha);
		Log.i(TAG, "-------drawBitmap:" + drawBitmap + ",bWidth:" + bWidth
				+ ",bHeight:" + bHeight);
		// The view records the paint state and canvas size in its stroke data before any stroke is
		// drawn.
		paintView.recordSceenSize(bWidth, bHeight);
		paintView.setmGestureListener(this);
		paintView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Autosave is checked only when a finger lifts, and never in pick-color mode,
				// where touches do not draw.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(!FrontView.isPickColorMode){
						isTouch = true;
						// 每次把初始化的值保存在一个中间变量中
						if (preSaveDUsize == 1) {
							preSaveDUsize = paintView.currDUSize;
						}
						// Above 51200 entries, a save happens when the count has grown more than
						// 2% since the last save. Example: from 58000 to 60000 is about 3.4%, so
						// it saves and the baseline becomes 60000.
						if (paintView.currDUSize > 51200) {
							if (1.0 * (paintView.currDUSize - preSaveDUsize)
									/ preSaveDUsize > 0.02) {
								preSaveDUsize = paintView.currDUSize;
								saveNoteToDraftDefault(); // 默认存草稿箱
							}
						} else {
							// Below that, a save happens each time the count passes the next
							// multiple of 1000. Example: with rate1 1, a count of 1500 saves and
							// sets rate1 to 2, so the next save comes after 2000.
							if (paintView.currDUSize > rate1 * 1000) {
								rate1 = paintView.currDUSize / 1000;
								rate1 = rate1 + 1;
								saveNoteToDraftDefault();
							}
						}
					}

					// Shows or hides the size and alpha seekbar according to the shared PGUtil
					// flag after each stroke.
					if (PGUtil.isShowSizeAlpha) {
						PGUtil.showSizeAlphaSeekbar(mContext,mSizeSeekbarListener,bottomBar);
					} else {
						PGUtil.dismissSizeAlphaSeekbar();
					}
				}
				// Returning false lets the view's own touch handling still receive the event.
				return false;
			}
		});
		// A transparent background whose alpha is then set to 150.
		paintView.setBackgroundColor(0x0000000);
		mPaintLayout.addView(paintView);
		paintView.getBackground().setAlpha(150);
		paintView.requestFocus();
		paintView.setFocusable(true);
	}

	/**
	 * 根据drawPath打开指定文件记录的画稿内容
	 */
	private void initNoteContent() {
		// Requires drawPath to be set by the caller first; with an empty path nothing is loaded.
		// Otherwise message 3 reads and draws the file after 100 ms.
		if (drawPath != null && drawPath.trim().length() != 0) {
			// With a background URL, the draft is loaded once the background view is built.
			if (!PGUtil.isStringNull(maxurl)) {
				mDraftPending = true;
				return;
			}
			showProgressDialog(R.string.loading_page);
			handler.sendEmptyMessageDelayed(3, 100);
		} 
	}

	/**
	 * Palette opens the color picker and toggles the color bar. Eraser switches the shared color
	 * to the eraser gray and toggles the bar. The more tab leaves pick mode and closes the other
	 * popups before showing the menu.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.palette_relative:
			showColorPickerDialog(true);
			pickColor();
			break;
		case R.id.eraser_relative: // 橡皮擦
			FrontView.mIsChangeColor=true;
			RecordPaintInstance.getInstance().color=eraser;
			pickColor();
			break;
		case R.id.draw_blur:
			blurMode();
			break;
		case R.id.note_one_back:
			forward();
			break;
		case R.id.note_pickcolor_tab: // 小取色样
			pickColor();
			break;
		case R.id.note_mood_tab: // 调节更多的地方
			cancelPickColor();
			PGUtil.dismissPop();
			PGUtil.dismissSizeAlphaSeekbar();
			// The popup menu is built once and reused. Each array holds drawables in row 0 and the
			// matching labels in row 1, and type 6 opens it in mode 1.
			if(paintPopWindow==null){
				int func_img[][] = { { R.drawable.paint_fun_delete_selector,
						R.drawable.base_commit_selector,
						R.drawable.base_share_selector }, { R.string.per_delete,
						R.string.per_commit, R.string.share }};
				int paint_func_img[][] = {
						{ R.drawable.blur,R.drawable.paint_fun_line,
								R.drawable.paint_fun_kettle_selector,
								R.drawable.paint_leaf },
						{ R.string.blur_paint, R.string.draw_line,
								R.string.per_paint_kettle, R.string.expend_paint } };
				int mode=0;
				if(mNoteType==6){
					mode=1;
				}
				paintPopWindow=new PaintPopWindow(mContext,mode,func_img,paint_func_img,itemClickListener,this);
			}
			paintPopWindow.show(bottomBar,mMoreTab.getHeight());
			break;
		case R.id.recover_image:
			recoverPaint();
			break;
		}
	}

	/**
	 * isPaint chooses between the stroke color with its size and the brush color with size -1. A
	 * new picker is created only when none is showing. Each chosen color is stored through
	 * ColorUtil and reloaded into the used-color grid, while the small swatch always shows the
	 * stroke color.
	 */
	private void showColorPickerDialog(final boolean isPaint) {
		
		int color,size;
		if(isPaint){
			color=RecordPaintInstance.getInstance().color;
			size=RecordPaintInstance.getInstance().size;
		}else{
			color=RecordPaintInstance.getInstance().brushColor;
			size=-1;
		}
		if (dialog == null || !dialog.isShowing()) { 
			dialog = new ColorPickerDialog(mContext, color,size,new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					FrontView.mIsChangeColor=true;
					if(isPaint){
						RecordPaintInstance.getInstance().color = color;
						int size1 = RecordPaintInstance.getInstance().size;
					}else{
						RecordPaintInstance.getInstance().brushColor = color;
					}
					ColorUtil.WriteColortoFile(mContext, color+"");
					refreshUsedColor();
					mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				}
			},isPaint);
			dialog.show();
		}
	}

	/**
	 * The blur button turns off the active special mode: mode 1 and mode 3 go back to 0 and then
	 * hide the indicator, and mode 2 is toggled off through showLineBtn. Mode 0 does nothing.
	 */
	private void blurMode() {
		if (RecordPaintInstance.getInstance().paintMode == 1) {
			RecordPaintInstance.getInstance().paintMode = 0;
			blurPaint();
			PGUtil.showToast(this,R.string.normal_draw_mode);
		} else if (RecordPaintInstance.getInstance().paintMode == 3) {
			RecordPaintInstance.getInstance().paintMode = 0;
			leafPaint();
		} else if (RecordPaintInstance.getInstance().paintMode == 2) {
			showLineBtn();
		}
	}

	/**
	 * Called from the failure dialog. The Thread object is only handed to handler.post as a
	 * Runnable, so run executes on the handler's looper and no new thread starts. An opened named
	 * draft is overwritten, otherwise a timestamp-named draft is created, and then the activity
	 * finishes. A failed overwrite returns early and skips the finish.
	 */
	private void saveNote1() {
		handler.post(new Thread() {
			@Override
			public void run() {
				super.run();
				if (isTouch) {
					if (isOpen && nativeFileName != null
							&& !defaultPageName.equals(nativeFileName)) { // 默认的和打开的每次覆盖都走这里
						DBAdapter.getInstance(mContext).updateNativeNote(
								nativeFileName, System.currentTimeMillis());
						if (path != null) {
							StringBuffer buffer = new StringBuffer(path);
							buffer.append("/huaba/user");
							buffer.append("/");
							buffer.append(jidFolder);
							buffer.append("/nativenote");
							buffer.append("/");
							if (!WriteFiletoSD(buffer.toString(),
									nativeFileName, UIHelper.currDU)) {
								return;
							}
							PGUtil.showToast(mContext, R.string.save_success);
							isTouch = false;
						} else {
							PGUtil.showToast(mContext, R.string.save_failed);
						}
					} else { // 新建的草稿每次都保存为新的；
						if (path != null) {
							String title = getString(R.string.draft_title)
									+ PGUtil.formatDate(new Date(System
											.currentTimeMillis()));// 草稿时间；
							saveNoteToDraft(title);
							PGUtil.showToast(mContext, R.string.save_success);
						} else {
							PGUtil.showToast(mContext, R.string.save_failed);
						}
					}
				}
				dismissProgressDialog();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				System.gc();
				todoFinish();
			}
		});
	}
	
	/**
	 * When the activity was started with frommain, the login screen is opened before finishing,
	 * with a slide animation.
	 */
	private void todoFinish(){
		if (fromMain) {
			startActivity(new Intent(NoteWriteActivity.this,
			HuabaLogin.class));
	
			NoteWriteActivity.this.finish();
			overridePendingTransition(R.anim.flipper_in_fromtop,R.anim.flipper_out_from_bottom);
		} else {
			NoteWriteActivity.this.finish();
		}
	}

	/**
	 * Does nothing unless the canvas was touched. An opened named draft is overwritten in place
	 * and its database time updated. Otherwise a dialog asks for a name, prefilled with a
	 * timestamp title that is fully selected. A successful named save also finishes the activity,
	 * through the runnable posted by saveNoteToDraft.
	 */
	private void saveNote(final boolean isExit) {
		if (isTouch) {
			if (isOpen && nativeFileName != null
					&& !defaultPageName.equals(nativeFileName)) { // 默认的和打开的每次覆盖都走这里
				handler.post(new Thread() {
					@Override
					public void run() {
						super.run();
						DBAdapter.getInstance(mContext).updateNativeNote(
								nativeFileName, System.currentTimeMillis());
						if (path != null) {
							StringBuffer buffer = new StringBuffer(path);
							buffer.append("/huaba/user");
							buffer.append("/");
							buffer.append(jidFolder);
							buffer.append("/nativenote");
							buffer.append("/");
							if (!WriteFiletoSD(buffer.toString(),
									nativeFileName, UIHelper.currDU)) {
								return;
							}
							PGUtil.showToast(mContext, R.string.save_success);
							isTouch = false;
						} else {
							PGUtil.showToast(mContext, R.string.save_failed);
						}
						if (isExit) {
							todoFinish();
						}
					}
				});
			} else { // 新建的草稿每次都保存为新的；
				final CommonDialog mEditDialog = new CommonDialog(mContext);
				mEditDialog.setTitle(R.string.note_name);
				View contentView = LayoutInflater.from(mContext).inflate(
						R.layout.edit_nickname_dialog, null);
				View confirm = contentView.findViewById(R.id.confirm_button);
				View cancel = contentView.findViewById(R.id.cancel_button);
				final EditText edit = (EditText) contentView
						.findViewById(R.id.nick_edit);
				edit.setText(getString(R.string.draft_title)
						+ PGUtil
								.formatDate(new Date(System.currentTimeMillis())));// 草稿时间；
				Editable editable = edit.getText();
				Selection.setSelection(editable, 0, editable.length());
				PGUtil.popInputAuto(handler, edit);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.post(new Thread() {
							@Override
							public void run() {
								super.run();
								if (path != null) {
									String title = edit.getText().toString(); // 草稿名称
									// Names failing PGUtil.checkInput only raise a toast and keep
									// the dialog open. A blank name falls back to a timestamp
									// title.
									if (!PGUtil.checkInput(title)) {
										PGUtil.showComfirmToast(NoteWriteActivity.this);
									} else {
										long currTime = System
												.currentTimeMillis();
										if (title == null
												|| "".equals(title.trim())) { // 如果等于""
											// 保存以时间戳命名
											title = getString(R.string.draft_title)
													+ PGUtil
															.formatDate(new Date(
																	currTime));// 草稿时间；
										}
										nativeFileName = title;
										PGUtil.hideSoftInputMetho(NoteWriteActivity.this, edit);
										saveNoteToDraft(title);
										if (!saveFailed) {
											PGUtil.showToast(mContext,
													R.string.save_success);
											isTouch = false;
											isOpen = true;
											mEditDialog.cancel();
										}
									}
								} else {
									PGUtil.showToast(mContext,
											R.string.save_failed);
								}
							}
						});
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditDialog.cancel();
					}
				});
				mEditDialog.setContentView(contentView);
				mEditDialog.show();
			}
		}
		dismissProgressDialog();
	}
	/**
	 * Rows of draft style 4, loaded newest first, in pages of pageNum rows.
	 */
	private ArrayList<Note> noteLists = new ArrayList<Note>();

	private String pageNum = "20";
	private boolean haveMore = true;

	private void showNoteDialog(int titleId, final boolean mIsOpen) {
		// Drafts created before now. On first use, or when none are found, the list-taking query
		// overload runs once and the query repeats; the preference keeps that from happening on
		// later visits.
		noteLists.clear();
		noteLists = DBAdapter.getInstance(this).queryNoteHistoryByStyle("4",
				String.valueOf(System.currentTimeMillis()), pageNum);
		if (PGUtil.isListNull(noteLists) || !mSettings.getBoolean("is_check_native_note", false)) {//第一次进来没有values相关的信息。
			mSettings.edit().putBoolean("is_check_native_note", true).commit();
			DBAdapter.getInstance(this).queryNoteHistoryByStyle(noteLists);
			noteLists = DBAdapter.getInstance(this).queryNoteHistoryByStyle(
					"4", String.valueOf(System.currentTimeMillis()), pageNum);
		}
		// More pages are assumed only when the row count is a non-zero multiple of 10. Example: 20
		// rows gives true, while 13 or 0 gives false.
		if (noteLists.size() > 0 && noteLists.size() % 10 == 0) {
			haveMore = true;
		} else {
			haveMore = false;
		}
		Log.i(TAG, "showNoteDialog------->noteLists.size:" + noteLists.size());
		// With mIsOpen true (message 11), no dialog appears when there are no drafts. With false,
		// the dialog always appears, because its first row is the new-note entry.
		if (!mIsOpen || (noteLists != null && !noteLists.isEmpty())) {
			final Dialog mNotesListDialog = new Dialog(mContext,
					R.style.theme_dialog_alert);
			View rootView = LayoutInflater.from(mContext).inflate(
					R.layout.native_open_dialog, null);
			TextView native_note_title = (TextView) rootView
					.findViewById(R.id.native_note_title);
			native_note_title.setText(titleId);
			Button newBtn = (Button) rootView
					.findViewById(R.id.native_note_new_btn);
			Button newBookBtn = (Button) rootView
					.findViewById(R.id.native_pic_book);
			noteList = (XListView) rootView.findViewById(R.id.native_note_list);
			mNoteAdapter = new MyBaseAdapter(noteLists, mIsOpen);
			noteList.setAdapter(mNoteAdapter);
			addRemove(haveMore, noteList);

			newBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starting a new note drops the opened draft and the background URL, so
					// initWritePage builds a blank page of the current size.
					isOpen = false;
					nativeFileName = "";
					maxurl = "";
					initWritePage();
					brushColor(-1, -1);
					mNotesListDialog.cancel();
				}
			});

			newBookBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(NoteWriteActivity.this,
							PicBookActivity.class));
					NoteWriteActivity.this.finish();
				}
			});
			noteList.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onLoadMore() {
					// 加载更多数据
					long time = noteLists.get(noteLists.size() - 1)
							.getNoteCreateTime();
					// Uses the creation time of the last loaded row as the cursor for the next,
					// older page.
					ArrayList<Note> tempList = DBAdapter.getInstance(mContext)
							.queryNoteHistoryByStyle("4", String.valueOf(time),
									pageNum);
					if (tempList.size() > 0 && tempList.size() % 10 == 0) {
						haveMore = true;
					} else {
						haveMore = false;
					}
					noteLists.addAll(tempList);
					handler.sendEmptyMessage(8);
				}
			});
			noteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					int pos = position;
					// When mIsOpen is false, row 0 is the new-note entry, which holds no Note, so
					// it is turned into -1 and ignored.
					if (!mIsOpen && position == 0) {
						pos = -1;
						isOpen = false;
					}
					// A long press only fills in the draft's file path and metadata and then
					// offers open or delete through showGuideDialog. Nothing is loaded until the
					// user picks an option.
					if (pos >= 0) {
						nativeFileName = ((Note) parent
								.getItemAtPosition(pos)).getNoteTitle();
						Log.i(TAG, "----------->nativeFileName:"
								+ nativeFileName);

						if (path != null) {
							StringBuffer buffer = new StringBuffer(path);
							buffer.append("/huaba/user");
							buffer.append("/");
							buffer.append(jidFolder);
							buffer.append("/nativenote");
							buffer.append("/");
							buffer.append(nativeFileName);
							buffer.append(".du");
							drawPath = buffer.toString();
							Note mNote = (Note) parent.getItemAtPosition(pos);
							mNoteType = mNote.getNoteType();
							maxurl = mNote.getMaxUrl();
							ofnoteid = mNote.getOfnoteid();
							lastnoteid = mNote.getfNoteid();
							fromjid = mNote.getfJid();
							mDirection = mNote.getDirection();
							bWidth = mNote.getWidth();
							bHeight = mNote.getHeight();
							showGuideDialog();
						} else {
							PGUtil.showToast(mContext, R.string.native_check_sdcard);
						}
					}
					mNotesListDialog.cancel();
					return false;
				}
			});
			noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int pos = position;
					if (!mIsOpen && position == 0) {
						pos = -1;
						isOpen = false;
					}
					if (pos >= 0) {
						// The metadata is copied before initWritePage, which reads maxurl, bWidth
						// and bHeight. nativeFileName and drawPath are set afterwards, and
						// initNoteContent needs drawPath.
						isOpen = true;
						Note mNote = (Note) parent.getItemAtPosition(pos);
						mNoteType = mNote.getNoteType();
						maxurl = mNote.getMaxUrl();
						ofnoteid = mNote.getOfnoteid();
						lastnoteid = mNote.getfNoteid();
						fromjid = mNote.getfJid();
						mDirection = mNote.getDirection();
						bWidth = mNote.getWidth();
						bHeight = mNote.getHeight();
						initWritePage();
						nativeFileName = mNote.getNoteTitle();
						if (path != null) {
							StringBuffer buffer = new StringBuffer(path);
							buffer.append("/huaba/user");
							buffer.append("/");
							buffer.append(jidFolder);
							buffer.append("/nativenote");
							buffer.append("/");
							buffer.append(nativeFileName);
							buffer.append(".du");
							drawPath = buffer.toString();
							initNoteContent();
						} else {
							PGUtil.showToast(mContext, R.string.native_check_sdcard);
						}
						Log.i(TAG, "-------------->nativeFileName:" + nativeFileName + ",drawPath:" + drawPath);
					}
					mNotesListDialog.cancel();
				}
			});
			// The dialog is five sixths of the screen width and as tall as its content.
			mNotesListDialog.setContentView(rootView,
					new ViewGroup.LayoutParams(screenWidth * 5 / 6,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			mNotesListDialog.setCanceledOnTouchOutside(true);
			mNotesListDialog.show();
		}
	}

	/**
	 * Resets the footer and adds it back so that loading more can start again.
	 */
	private void addFootView(final XListView mListView) {
		mListView.stopLoadMore();
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.setPullLoadEnable(true);
		mListView.addFoot();
	}

	private void removeFootView(final XListView mListView) {
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.stopLoadMore();
	}

	/**
	 * Shows the load-more footer when haveMore is true and removes it otherwise.
	 */
	private void addRemove(boolean haveMore, XListView mListView) {
		if (haveMore) {
			addFootView(mListView);
		} else {
			removeFootView(mListView);
		}
	}

	/**
	 * When mIsOpen is false, a new-note row sits at position 0 and every draft moves down one row.
	 * Example: three drafts give four rows, and row 2 shows mLists.get(1). getItem returns the
	 * position itself for row 0, and the click listeners never cast that row.
	 */
	class MyBaseAdapter extends BaseAdapter {
		boolean mIsOpen;
		ArrayList<Note> mLists;
		LayoutInflater inflater;

		public MyBaseAdapter(ArrayList<Note> list, boolean isOpen) {
			mIsOpen = isOpen;
			mLists = list;
			inflater = LayoutInflater.from(mContext);
		}

		public boolean ismIsOpen() {
			return mIsOpen;
		}

		public void setmIsOpen(boolean mIsOpen) {
			this.mIsOpen = mIsOpen;
		}

		@Override
		public int getCount() {
			return !mIsOpen ? mLists.size() + 1 : mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return !mIsOpen ? (position == 0 ? position
					: mLists.get(position - 1))
					: mLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.open_dialog_item, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView
						.findViewById(R.id.native_note_title);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.native_note_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!mIsOpen) {
				if (position == 0) {
					holder.titleText.setText(R.string.note_new_str);
					holder.timeText.setText("");
				} else {
					holder.titleText
							.setText(mLists.get(position - 1).getNoteTitle());
					holder.timeText
							.setText(getString(R.string.nativenote_create_time)
									+ PGUtil.formatDate(mLists
											.get(position - 1)
											.getNoteCreateTime()));
				}
			} else {
				holder.titleText.setText(mLists.get(position).getNoteTitle());
				holder.timeText
						.setText(getString(R.string.nativenote_create_time)
								+ PGUtil.formatDate(mLists.get(position)
										.getNoteCreateTime()));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView titleText, timeText;
		}
	}

	/**
	 * Builds rows from noteType, with the image from row 0 and the title from row 1 at the same
	 * index. The tv1 description view is left as inflated.
	 */
	class NoteTypeSelectAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return noteType[0].length;
		}

		@Override
		public Object getItem(int position) {
			return noteType[0][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(R.layout.note_type, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.note_type_desc);
				holder.tv2 = (TextView) convertView.findViewById(R.id.note_type_title);
				holder.iv = (ImageView) convertView.findViewById(R.id.note_type_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv.setBackgroundResource(noteType[0][position]);
			holder.tv2.setText(noteType[1][position]);
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv1, tv2;
		}
	}

	/**
	 * Two parallel rows of the same length: note type images, then their labels.
	 */
	private int[][] noteType = { { R.drawable.mood_essays, R.drawable.artistic_masterpiece, R.drawable.graffiti_solitaire }, { R.string.mood_essays, R.string.artistic_masterpiece, R.string.graffiti_solitaire } };

	/**
	 * The open and delete options rely on nativeFileName and drawPath already set by the
	 * long-press handler.
	 */
	public void showGuideDialog() {
		final ListDialog mGuideDialog = new ListDialog(this);
		int[][] list = {{R.drawable.open_file, R.drawable.delete_mes},{ R.string.open_native, R.string.delete_native }};
		mGuideDialog.setOperate(list, new MyItemClickListener(mGuideDialog));
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {
		private ListDialog mGuideDialog;

		public MyItemClickListener(ListDialog mGuideDialog) {
			this.mGuideDialog = mGuideDialog;
		}

		/**
		 * Position 0 opens the draft by rebuilding the page and then loading drawPath. Position 1
		 * removes the database row and the file.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				isOpen = true;
				initWritePage();
				initNoteContent();
				mGuideDialog.cancel();
				break;
			case 1:
				DBAdapter.getInstance(mContext).deleteDraft(nativeFileName);
				deleteNative(drawPath);
				PGUtil.showToast(mContext, R.string.delete_success);
				mGuideDialog.cancel();
				break;
			}
			if (mGuideDialog != null && mGuideDialog.isShowing()) {
				mGuideDialog.dismiss();
			}
		}
	}

	/* 撤销 */
	private void forwardCanvas() {
		// Undo. The canvas bitmap is replaced with a fresh copy of drawBitmap, the newest record
		// is dropped, the stroke data is cut back and the remaining records are replayed. With no
		// base bitmap, only a toast is shown.
		if (drawBitmap == null) {
			PGUtil.showToast(this, R.string.phone_performance);
		} else {
			int index = RecordPaintInstance.getInstance().getList().size();
			if (index > 0) {
				if(paintView.mBitmap!=null){
					paintView.mBitmap.recycle();
					paintView.mBitmap=null;
				}
				// When copying the base bitmap runs out of memory, the current work is autosaved
				// before going on.
				try {
					if(PGUtil.isStringNull(path))
						paintView.mBitmap = drawBitmap
							.copy(Bitmap.Config.ARGB_8888, true);
					else
						paintView.mBitmap=PGUtil.copy(drawBitmap, true);
				} catch (OutOfMemoryError e) {
					saveNoteToDraftDefault(); // 默认存草稿箱
					e.printStackTrace();
				}
				paintView.mCanvas.setBitmap(paintView.mBitmap);
				cancelPickColor();
				PGUtil.showRecoverDialog(this, this,mOneBackTab);
				RecordPaintInstance.getInstance().removeFromList(); // 更新最新的一份记录；
				int lastPaintTemp = 0, lastPaintPoint = 0, count = 0;
				// Scans backward for entries equal to 200000 or 700000 and stops at the second one
				// found. Example: such entries at 40 and 10 stop the scan at index 10. With fewer
				// than two, lastPaintPoint stays 0.
				for (int i = paintView.currDUSize - 1; i >= 0; i--) { // 自后向前查找起笔点；
					if (UIHelper.currDU[i] == 200000) {
						lastPaintTemp = i;
						count++;
					} else if (UIHelper.currDU[i] == 700000) {
						lastPaintTemp = i;
						count++;
					}
					if (count >= 2) {
						lastPaintPoint = lastPaintTemp;
						break;
					}
				}
				// The new length keeps two entries past a 700000 entry or three past a 200000
				// entry. Example: 200000 at index 10 gives a length of 13. Otherwise the length
				// becomes lastPaintPoint, and at 0 the paint info and canvas size are recorded
				// again.
				if (UIHelper.currDU[lastPaintPoint] == 700000) {
					paintView.currDUSize = lastPaintPoint + 2;
				} else if (UIHelper.currDU[lastPaintPoint] == 200000) {
					paintView.currDUSize = lastPaintPoint + 3;
				} else {
					paintView.currDUSize = lastPaintPoint;
					if (lastPaintPoint == 0) { // 还原最开始记录的布局
						paintView.recordPaintInfo(RecordPaintInstance
								.getInstance().color, RecordPaintInstance
								.getInstance().size, RecordPaintInstance
								.getInstance().alpha);
						paintView.recordSceenSize(bWidth, bHeight);
					}
				}
				if (paintView != null) {
					recordlist = RecordPaintInstance.getInstance().getList();
					if (recordlist == null || recordlist.size() <= 0) {
					} else {
						// More than 60 remaining records are compacted. The oldest (size minus 30)
						// are drawn into the canvas bitmap and freed, that bitmap becomes the new
						// base, and the last 30 are drawn on top. Example: 65 records bake 35 and
						// keep 30.
						if (recordlist.size() > 60) {
							int size = recordlist.size() - 30;
							for (int i = 0; i < size; i++) {
								paintView.drawOneStep(recordlist.get(0));
								recordlist.get(0).clearListMap();
								recordlist.get(0).clearBezierListMap();
								recordlist.remove(0); // 删除路径，节省内存。
							}
							if(drawBitmap!=null)
								drawBitmap.recycle();
							try {
								if(PGUtil.isStringNull(path))
									drawBitmap = paintView.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
								else
									drawBitmap=PGUtil.copy(paintView.mBitmap, false);

							} catch (OutOfMemoryError e) {
								saveNoteToDraftDefault(); // 默认存草稿箱
								e.printStackTrace();
							}
							for (int i = 0; i < 30; i++) {
								paintView.drawOneStep(recordlist.get(i));
							}
						} else {
							for (int i = 0; i < recordlist.size(); i++) {
								paintView.drawOneStep(recordlist.get(i));
							}
						}
					}
					FrontView.mIsChangeColor = true;
					FrontView.mIsChangeMode = true;
				}
			} else {
				PGUtil.showToast(this, R.string.no_oneback);
			}
		}
	}

	/**
	 * 截取画布图片并上传，失败时直接提交笔记
	 */
	private void uploadPhoto(){
		// Calls preview on the view before the shot. When the screenshot cannot be written, the
		// note is committed without an image. Otherwise SendToQN uploads it and the result returns
		// as message 100 or 101.
		String photoName = path + "/huaba/common/screen/defaultscreen.png";
		if (paintView != null) {
			paintView.preview();
		}
		if(!shot(path, "/huaba/common/screen/", photoName)){
			dismissProgressDialog();
			commitNote("");
		}else
			SendToQN.getInstance().upLoad(mContext, handler, Uri.parse(photoName));
	}

	private void commitNote(String url) {
		// Resets the progress counters. num stays 1 for a whole-note submit and is recalculated by
		// cutNote for a split one.
		successCount = 0;
		num = 1;
		if (PGUtil.isStringNull(mJID)) {
			PGUtil.showToast(this, R.string.account_wrong);
			dismissProgressDialog();
		} else {
			// For every type except 6, the fields of the publish dialog are read back. A missing
			// or invalid title stops here and the dialog stays open.
			if (mNoteType != 6) {
				if (noteNameEdit != null) {
					mNoteTitle = noteNameEdit.getText().toString().trim();
					if (PGUtil.isStringNull(mNoteTitle)) {
						PGUtil.showToast(mContext, R.string.title_is_not_null);
						return;
					}
					if (!PGUtil.checkInput(mNoteTitle)) {
						PGUtil.showToast(mContext, R.string.special_character);
						return;
					}
				}
				if (noteAnonCheck != null) {
					// A checked anonymous box sends 0 and an unchecked one sends 1. The solitaire
					// box switches the type between 5 and 3.
					mAnonymous = noteAnonCheck.isChecked() ? 0 : 1;
				}
				if (noteSolitaireCheck != null) {
					mNoteType = noteSolitaireCheck.isChecked() ? 5
							: 3;
				}
				if (coinEdit != null) {
					String coinStr = coinEdit.getText().toString();
					if (!PGUtil.isStringNull(coinStr)) {
						try {
							// A coin value that does not parse leaves coin as it was, which is -1
							// unless set earlier.
							coin = Integer.parseInt(coinStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				if (noteBriefEdit != null) {
					noteBrief = noteBriefEdit.getText().toString();
				}
			}
			dismissConfirmRequest();
			if (paintView != null) {
				// Splitting needs an SD path for the part files. Without one, the note is sent in
				// a single request whatever its size.
				if (paintView.currDUSize > UIHelper.CUT_SIZE && !PGUtil.isStringNull(path)) { // 大于40k分段上传
					showSeekbarDialog(R.string.send_progress);
					// A Java Thread can be started only once, so cutThread runs as the task of a
					// new Thread each time.
					new Thread(cutThread).start();
				} else {
					showProgressDialog(R.string.submit_note);
					HttpManager.getInstance().submitNote(handler, mJID, mNoteType, mAnonymous, mNoteTitle,paintView.getDuContent(), url, noteBrief, classifySeledList,coin,ofnoteid, lastnoteid, fromjid,mDirection, bWidth, bHeight);
				}
			}
		}
	}

	private CommonDialog mConfirmReqestDialog, mConfirmClearDialog,mSaveDraftDialog;

	/**
	 * Builds the publish dialog. Its input views are kept in fields so that commitNote can read
	 * them later. The title starts as the opened draft's name, and type 5 starts with the
	 * solitaire box checked.
	 */
	private void processTabClick() {
		mConfirmReqestDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.commit_note_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		coinEdit = (EditText) contentView.findViewById(R.id.note_coin_edit);
		noteNameEdit = (EditText) contentView.findViewById(R.id.note_name_edit);
		noteBriefEdit = (EditText) contentView
				.findViewById(R.id.note_description_edit);
		noteNameEdit.setText(nativeFileName);// 添加画集的名字；
		final LinearLayout coinLayout = (LinearLayout) contentView
				.findViewById(R.id.coin_layout);
		noteAnonCheck = (CheckBox) contentView
				.findViewById(R.id.note_anon_check);
		noteAnonCheck.requestFocus();

		noteSolitaireCheck = (CheckBox) contentView
				.findViewById(R.id.note_solitaire_check);
		if (mNoteType == 5) {
			noteSolitaireCheck.setChecked(true);
			coinLayout.setVisibility(View.VISIBLE);
		}
		noteSolitaireCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							coinLayout.setVisibility(View.GONE);// 代表点击选中
						} else {
							coinLayout.setVisibility(View.GONE);
						}
					}
				});
		markGridview = (NoScrollGridView) contentView.findViewById(R.id.note_mark_select);
		WriteMarkAdapter markAdapter = new WriteMarkAdapter(this,
				classifyBeanList , false);
		markGridview.setAdapter(markAdapter);
		markGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AppreciationClassifyBean bean = classifyBeanList .get(position);
				// Adds a tag only when it is not already selected and fewer than three are
				// selected. Example: with three selected, a fourth tap is ignored.
				if (!classifySeledList.contains(bean)
						&& classifySeledList.size() < 3) {
					classifySeledList.add(bean);
					selMarkAdapter.notifyDataSetChanged();
				}
			}

		});
		selMarkGridView = (NoScrollGridView) contentView.findViewById(R.id.note_mark_content);
		selMarkAdapter = new WriteMarkAdapter(this, classifySeledList, true);
		selMarkGridView.setAdapter(selMarkAdapter);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the thumbswitch setting is 1 and the stroke content contains any of the
				// three listed substrings, a screenshot is uploaded before committing. Otherwise
				// the note is committed with no image URL.
				int thumbswitch = HuabaApplication.mSettings.getInt("thumbswitch", 1);
				if (thumbswitch==1&&(paintView.getDuContent()
						.contains("1000000|2|1")
						|| paintView.getDuContent().contains(
								"1000001|1|1")
						|| paintView
								.getDuContent()
								.contains(
										"1000001|1|3"))) {
					showProgressDialog(R.string.send_progress);
					handler.sendEmptyMessage(14); // 先上传图片，得到返回结果后再提交笔记
				} else {
					imageUrl = "";
					commitNote("");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissConfirmRequest();
			}
		});
		mConfirmReqestDialog.setTitle(R.string.submit_publish_str);
		mConfirmReqestDialog.setContentView(contentView);
		mConfirmReqestDialog.setCancelable(true);
		mConfirmReqestDialog.setCanceledOnTouchOutside(true);
		mConfirmReqestDialog.show();
	}

	/**
	 * Closes the publish dialog. commitNote calls it only after the title has passed validation.
	 */
	private void dismissConfirmRequest() {
		if (mConfirmReqestDialog != null && mConfirmReqestDialog.isShowing()) {
			mConfirmReqestDialog.dismiss();
		}
	}

	/**
	 * Runs cutNote away from the UI thread. Each upload wraps it in a new Thread.
	 */
	Thread cutThread = new Thread() {
		@Override
		public void run() {
			cutNote();
		}
	};

	/**
	 * One uuid is shared by every part of an upload, built from the user folder and the current
	 * time.
	 */
	private String partUUID = "";
	private int num = 1;
	private int coin = -1;

	private void cutNote() {
		// The part count is the entry count divided by CUT_SIZE, rounded up. Example: with
		// currDUSize equal to 2 x CUT_SIZE + 5, num becomes 2 and then 3.
		partUUID = jidFolder + System.currentTimeMillis();
		num = paintView.currDUSize / UIHelper.CUT_SIZE;
		if (paintView.currDUSize % UIHelper.CUT_SIZE > 0)
			num++;
		FileOutputStream fos = null;
		File dir = new File(path + "/huaba/common/part/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		for (int i = 0; i < num; i++) {
			String content = "";
			// Parts before the last cover entries i x CUT_SIZE to (i+1) x CUT_SIZE - 1. The last
			// part runs from i x CUT_SIZE to currDUSize - 1, and each range uses its own PGUtil
			// formatter.
			if (i == num - 1) {
				content = PGUtil.getStringByIntArrayForLastPart(
						UIHelper.currDU, UIHelper.CUT_SIZE * i, paintView.currDUSize - 1);
			} else {
				content = PGUtil.getStringByIntArrayForPrePart(UIHelper.currDU,
						UIHelper.CUT_SIZE * i, (i + 1) * UIHelper.CUT_SIZE - 1);
			}
			StringBuffer contentPath = new StringBuffer(path);
			contentPath.append("/huaba/common/part/");
			contentPath.append("part");
			contentPath.append(i);
			contentPath.append(".du");
			// Each part is written to part<i>.du, replacing that file from an earlier upload. If
			// the write fails, the part is still submitted from memory.
			File file = new File(contentPath.toString());
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				 fos = new FileOutputStream(file);
				fos.write(content.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					fos = null;
				}
			}
			NotePartBean bean = new NotePartBean();
			bean.setUuid(partUUID);
			bean.setNum(num);
			bean.setComnum(i);
			bean.setHeadline(mNoteTitle);
			bean.setAnon(mAnonymous);
			bean.setNotetype(mNoteType);
			bean.setPoints(mPoints);
			bean.setNotepart(contentPath.toString());
			// The row stores the part's file path and metadata so that reqSendNotePart can resend
			// it. Each reply arrives as message 103.
			DBAdapter.getInstance(this).insertPart(bean);
			HttpManager.getInstance().submitPartNote(handler, mJID, mNoteType, mAnonymous, mNoteTitle,
					content, partUUID, num, i,imageUrl, noteBrief, classifySeledList,coin,ofnoteid, lastnoteid, fromjid,mDirection,bWidth,bHeight);
		}
	}

	/**
	 * 获取SD卡路径
	 * 
	 * @return
	 */
	private String checkSD() {
		// Can be null when no SD path is available. Callers check path before building draft or
		// part paths.
		return BitmapCache.getInstance().getSdPath();
	}

	/**
	 * Overload for String content. It writes to <path>/huaba/common/note/<fileName>.du in overwrite
	 * mode, and the path parameter shadows the field. Calls passing UIHelper.currDU resolve to the
	 * int[] overload below, which writes elsewhere.
	 */
	public synchronized boolean WriteFiletoSD(String path, String fileName,
			String body) {
		// Starts true so that only an exception marks the write as failed.
		boolean isFlag = true; // 默认值是true; 产生异常时候直接失败；

		int streamFlag = 0;// 是否使用FileOutputStream
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			File dir = new File(path + "/huaba/common/note/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(path + "/huaba/common/note/" + fileName
					+ ".du");
			if (!file.exists()) {
				file.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file, false));
			byte[] buf = body.getBytes();
			bos.write(buf);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			isFlag = false; // 存储失败
			// Failures are sorted by the exception message: "space" broadcasts the no-space action
			// when the no_space preference allows it, "Invalid argument" shows a toast through
			// message 13, and anything else broadcasts a write error when the write_error
			// preference allows it.
			if(e.getMessage().toString().contains("space")){
				if(mSettings.getBoolean("no_space", true)){
					intent = new Intent();
					intent.setAction("no.sdcard.space.action");
					sendBroadcast(intent);
				}
			}else if(e.getMessage().toString().contains("Invalid argument")){
				handler.sendEmptyMessage(13);
			}else if(mSettings.getBoolean("write_error", true)){
				intent = new Intent();
				intent.setAction("write.sdcard.error.action");
				sendBroadcast(intent);
			}
			mNotePath = "";
		} finally {
			try {
				if (streamFlag != 0) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				Log.e("HistoryRecod", "Exception", e);
			}
		}
		// On success, mNotePath holds the absolute path of the note file.
		if (isFlag) {
			File file = new File(path + "/huaba/common/note/" + fileName
					+ ".du");
			mNotePath = file.getAbsolutePath();
		}
		return isFlag;
	}

	/**
	 * Set by saveNoteToDraft when the draft file cannot be written. The name dialog checks it
	 * before reporting success.
	 */
	boolean saveFailed = false;

	/**
	 * 将int数组写入指定路径的文件
	 */
	private synchronized boolean WriteFiletoSD(String path, String fileName,
			int[] content) {
		// path must end with a slash, because fileName and ".du" are appended directly. Example:
		// ".../nativenote/" and "abc" give ".../nativenote/abc.du". An empty fileName creates a
		// timestamped draft title, which is also stored in nativeFileName.
		boolean isFlag = false;
		int streamFlag = 0;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		File file = null;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (PGUtil.isStringNull(fileName)) {
				file = new File(path
						+ (nativeFileName = getResources().getString(
								R.string.draft_title)
								+ PGUtil.formatDate(new Date(System
										.currentTimeMillis()))) + ".du");
			} else {
				file = new File(path + fileName + ".du");
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file, false));
			// Only the first currDUSize entries are written, each converted through PGUtil.i2b,
			// and the file is replaced rather than appended.
			for (int i = 0; i < paintView.currDUSize; i++) {
				int temp = content[i];
				bos.write(PGUtil.i2b(temp));
			}
			bos.flush();
			isFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
			isFlag = false;
			
			// Sorted the same way as in the String overload, except that the write-error broadcast
			// is sent without checking a preference.
			if(e.getMessage().toString().contains("space")){
				if(mSettings.getBoolean("no_space", true)){
					intent = new Intent();
					intent.setAction("no.sdcard.space.action");
					sendBroadcast(intent);
				}
			}else if(e.getMessage().toString().contains("Invalid argument")){
				handler.sendEmptyMessage(13);
			}else{
				intent = new Intent();
				intent.setAction("write.sdcard.error.action");
				sendBroadcast(intent);
			}
			mDraftPath = "";
		} finally {
			try {
				if (streamFlag != 0) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				Log.e("HistoryRecod", "Exception", e);
			}
		}
		// On success, mDraftPath holds the written file, which saveNoteToDraft stores in the Note
		// record.
		if (isFlag) {
			mDraftPath = file.getAbsolutePath();
		}
		return isFlag;
	}

	/**
	 * 删除本地笔记
	 */
	private void deleteNative(String path) {
		// A missing file is ignored.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除草稿
	 */
	private void deleteDraft(String path, String fileName) {
		// Always creates the user's nativenote folder. The file and its database row are removed
		// only when fileName is not blank.
		StringBuffer buffer = new StringBuffer(path);
		buffer.append("/huaba/user");
		buffer.append("/");
		buffer.append(jidFolder);
		buffer.append("/nativenote");
		buffer.append("/");
		File dir = new File(buffer.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (fileName != null && fileName.trim().length() != 0) {
			buffer.append(fileName);
			buffer.append(".du");
			File file = new File(buffer.toString());
			if (file.exists()) {
				file.delete();
			}
			DBAdapter.getInstance(this).deleteDraft(fileName);
		}
	}

	/**
	 * Each call creates a new dialog and replaces mProgressDialog, so dismissProgressDialog closes
	 * only the latest one.
	 */
	private void showProgressDialog(int resId) {
		mProgressDialog = new CommonDialog(this);
		View contentView = LinearLayout.inflate(this, R.layout.window_layout,
				null);
		TextView text = (TextView) contentView.findViewById(R.id.progress_message);
		text.setText(resId);
		mProgressDialog.setContentView(contentView);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	
	/**
	 * Dialog for a split upload. Message 10 moves seekbar forward as parts are accepted.
	 */
	CommonDialog seekbarDialog;
	SeekBar seekbar;
	TextView seektext;
	private void showSeekbarDialog(int resId){
		seekbarDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.seekbar_dialog, null);
		TextView text = (TextView) contentView.findViewById(R.id.seekbar_title);
		text.setText(R.string.onload_note);
		seekbar = (SeekBar) contentView.findViewById(R.id.seekbar);
		seektext = (TextView) findViewById(R.id.seekbar_text);
		seekbarDialog.setContentView(contentView);
		seekbarDialog.setCancelable(true);
		seekbarDialog.show();
	}
	
	/**
	 * Nulling seekbar is what the null check in message 10 relies on when part replies arrive
	 * after the dialog has closed.
	 */
	private void dismissSeekbarDialog(){
		if(seekbarDialog != null && seekbarDialog.isShowing()){
			seekbarDialog.cancel();
			seekbarDialog = null;
			seekbar = null;
			seektext = null;
		}
		
	}

	/**
	 * The dialog cannot be dismissed with back. Confirming after failure saves a draft and leaves.
	 * Confirming after success opens the reader for the new note id and background, then finishes.
	 * Any other text id does nothing on confirm.
	 */
	private void showConfirmExitDialog(final int resId) {
		try {
			mDialog = new CommonDialog(this);
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.one_button_dialog, null);
			View confirm = contentView.findViewById(R.id.confirm_button);
			TextView text = (TextView) contentView.findViewById(R.id.sd_text);
			text.setText(resId);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (resId == R.string.submit_note_failed) {
						saveNote1();
					} else if (resId == R.string.submit_note_success) {
						Intent intent = new Intent(NoteWriteActivity.this,
								NoteReadActivity.class);
						intent.putExtra("jid", mJID);
						intent.putExtra("noteType",
								mNoteType);
						intent.putExtra("noteId", mNoteId);
						intent.putExtra("backgroundurl",
								maxurl);
						startActivity(intent);
						mDialog.dismiss();

						System.gc();
						NoteWriteActivity.this.finish();
					}
				}
			});
			mDialog.setContentView(contentView);
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The static flags and the RecordPaintInstance singleton outlive this activity, so they are
	 * reset here, otherwise the next canvas would start in the old mode.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PGUtil.dismissPop();
		PGUtil.isShowSizeAlpha=false;
		PGUtil.dismissSizeAlphaSeekbar();
		dismissMore();
		RecordPaintInstance.getInstance().paintMaskFilter = 0; // 没有滤镜的
		RecordPaintInstance.getInstance().paintMode=0;
		PGUtil.isInPaint=false;
		RecordPaintInstance.getInstance().clearRecord();
		ExitApplication.getInstance().removeActivity(this);
		PGUtil.clearBmp(shotBmp);
		PGUtil.clearBmp(drawBitmap);
		if(paintView!=null){
			paintView.clear();
			paintView=null;
		}
	}

	/**
	 * Handles the popup menu rows. Row 0 clears, row 1 publishes and row 2 shares a screenshot
	 * through message 15.
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				switch (parent.getId()) {
				case R.id.other_func_listview: {
					switch (position) {
					case 0:
						clearNote();
						dismissMore();
						break;
					case 1:
						// Publishing needs enough points and more than 25 stroke entries. Type 6
						// skips the publish dialog and uploads the screenshot straight away, and
						// commitNote then skips the dialog fields for that type.
						if (PGUtil.isPointsEnough()) {
							if(paintView.currDUSize>25){
								dismissMore();
								if(mNoteType==6){
									showProgressDialog(R.string.send_progress);
									handler.sendEmptyMessage(14);
								}else
									processTabClick();
							}
							else
								PGUtil.showToast(mContext, R.string.note_content_null);
						} else {
							PGUtil.showToast(mContext, R.string.privilege_no_enough_points);
						}
						break;
					case 2: {
						if (soundsMgr != null)
							soundsMgr.play(R.raw.kuaimen, 0);
	
						showProgressDialog(R.string.handling);
						handler.sendEmptyMessage(15);
						dismissMore();
						break;
					}
					}
					break;
				}
				}
			}
	};

	/**
	 * Set when a stroke ends outside pick mode and cleared after a save or a new page. needSave
	 * and both save methods check it.
	 */
	private boolean isTouch = false; 

	/**
	 * 清空画稿
	 */
	@Override
	public void clearNote() {
		// Asks for confirmation only when there are more than 10 entries or recorded strokes.
		// Otherwise the tap does nothing. Confirming rebuilds an empty page through initWritePage.
		if (paintView.currDUSize > 10
				|| (RecordPaintInstance.getInstance().getList() != null && !RecordPaintInstance
						.getInstance().getList().isEmpty())) {
			mConfirmClearDialog = new CommonDialog(this);
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.two_button_dialog, null);
			View confirm = contentView.findViewById(R.id.confirm_button);
			View cancel = contentView.findViewById(R.id.cancel_button);
			TextView text = (TextView) contentView.findViewById(R.id.delete);
			text.setText(R.string.confirm_clean_paint);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmClearDialog.dismiss();
					initWritePage();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmClearDialog.dismiss();
				}
			});
			mConfirmClearDialog.setContentView(contentView);
			mConfirmClearDialog.setCanceledOnTouchOutside(true);
			mConfirmClearDialog.setCancelable(true);
			mConfirmClearDialog.show();
		}
	}

	private void dismissMore() {
		if (paintPopWindow != null) {
			paintPopWindow.dismiss();
		}
	}
	
	/**
	 * For type 6, the canvas bitmap is scaled to the canvas size; otherwise it is used as it is.
	 * It is drawn over a new bitmap filled with opaque 0xffe8e0d6, so transparent areas take that
	 * color in the JPEG, and the watermark, when asked for, goes in the bottom-right corner. The
	 * caller must free the returned bitmap.
	 */
	private Bitmap getShotBitmap(boolean isDrawWatermark){
		Bitmap bit=null;
		if(mNoteType==6){
			shotBmp = PGUtil.scaleBitmap(paintView.mBitmap, bWidth, bHeight);
		}else{
			shotBmp=paintView.mBitmap;
		}
		Bitmap newbmp = Bitmap.createBitmap(shotBmp.getWidth(),
				shotBmp.getHeight(), Bitmap.Config.ARGB_8888);
		newbmp.eraseColor(0xffe8e0d6);
		Canvas canvas = new Canvas(newbmp);
		canvas.drawBitmap(shotBmp, 0, 0, null);
		if(isDrawWatermark){
			bit = ((BitmapDrawable) getResources().
					getDrawable(R.drawable.camera_logo)).getBitmap();
			canvas.drawBitmap(bit, shotBmp.getWidth() - bit.getWidth(),
					 shotBmp.getHeight() - bit.getHeight(), null);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newbmp;
	}

	/**
	 * 笔记生成带水印的图片并分享
	 */
	private void shareNote1() {
		// Without an SD path, the image goes to the app files directory under a fixed name.
		// Otherwise it gets a timestamped name under the screen folder. When the JPEG cannot be
		// written, only the progress dialog is closed.
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		Bitmap newbmp=getShotBitmap(true);
		int code=HuabaApplication.mSettings.getInt("my_invitation_code", 0);
		File file ;
		if(PGUtil.isStringNull(path)){
			file=new File(this.getFilesDir().getPath() + "/" + "defaultscreen.jpg");
		}else{
			File f=new File(path + "/huaba/common/screen/"); 
			if(!f.exists()){
				f.mkdirs();
			}
			file = new File(path + "/huaba/common/screen/"+System.currentTimeMillis()+"screen"+ ".jpg");
		}
		boolean saved = false;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			newbmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			saved = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Log.e(TAG, "OutOfMemoryError", e);
		} catch (Exception e) {
			sendBroadcast(new Intent("write.sdcard.error.action"));
			Log.e(TAG, "Exception", e);
		} finally {
			PGUtil.clearBmp(newbmp);
			if(bos != null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			dismissProgressDialog();
			return;
		}
		// The saved image is handed to SaveImageThread and then shared through a chooser, with a
		// text containing the stored invitation code (0 when none is stored).
		new SaveImageThread(this, file.getPath(), null, null).start();
		// 分享文字和图片
        Intent intent= new Intent(Intent.ACTION_SEND);  
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, code));  
        intent.putExtra("sms_body", getString(R.string.share_text, code));  
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 
        intent.setType("image/jpg"); 
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        
		dismissProgressDialog();
	}

	private ArrayList<AppreciationClassifyBean> classifyBeanList;
	private ArrayList<AppreciationClassifyBean> classifySeledList;

	/**
	 * 重新上传某一个分段
	 * 
	 * @param uuid
	 *            分段的uuid
	 * @param comnum
	 *            分段序号
	 */
	private boolean reqSendNotePart(String uuid, int comnum) {
		// The stored row is deleted as soon as the part has been resent, so each stored part is
		// resent from its row at most once.
		boolean result = false;
		NotePartBean bean = DBAdapter.getInstance(this).queryPart(uuid, comnum);
		if (bean == null) {
			result = false;
		} else {
			if (!PGUtil.isStringNull(bean.getNotepart())) {
				HttpManager.getInstance().submitPartNote(handler, mJID,
						bean.getNotetype(), bean.getAnon(), bean.getHeadline(),
						readPartContent(bean.getNotepart()), bean.getUuid(),
						bean.getNum(), bean.getComnum(),imageUrl, noteBrief, classifySeledList,coin,ofnoteid, lastnoteid, fromjid,mDirection,bWidth,bHeight);
				result = true;
				DBAdapter.getInstance(this).deletePart(uuid, comnum);
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Prompts to save only after a stroke and when there are more than 300 entries. Otherwise
		// the activity finishes without saving.
		if(needSave()){
			showSaveDialog();
		}else{
			todoFinish();
		}
	}
	
	private boolean needSave(){
		return isTouch&&paintView.currDUSize>300;
	}
	
	/**
	 * Confirm shows a progress dialog and saves with exit. Cancel leaves without saving.
	 */
	public void showSaveDialog() {
		mSaveDraftDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		TextView text = (TextView) contentView.findViewById(R.id.delete);
		text.setText(R.string.save_draft);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSaveDraftDialog.dismiss();
				showProgressDialog(R.string.saving_success);
				saveNote(true);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mSaveDraftDialog.dismiss();
					todoFinish();
			}
		});
		mSaveDraftDialog.setContentView(contentView);
		mSaveDraftDialog.setCanceledOnTouchOutside(true);
		mSaveDraftDialog.setCancelable(true);
		mSaveDraftDialog.show();
	}


	private String mDraftPath = "";

	/**
	 * On success, a style 4 Note carrying every field needed to reopen the draft (type, relation
	 * ids, direction, size and background URL) is inserted on the handler's looper, and then the
	 * activity finishes. On failure saveFailed is set and nothing else happens.
	 */
	public void saveNoteToDraft(final String fileName) {
		if (path != null) {
			StringBuffer buffer = new StringBuffer(path);
			buffer.append("/huaba/user");
			buffer.append("/");
			buffer.append(jidFolder);
			buffer.append("/nativenote");
			buffer.append("/");
			if (!WriteFiletoSD(buffer.toString(),fileName, UIHelper.currDU)) {
				saveFailed = true;
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Note note = new Note();
						note.setNoteId(0);
						note.setNoteStyle(4);
						note.setNoteAuthor(mNoteAuthor);
						note.setNoteAuthorId(mJID);
						note.setNoteTitle(fileName);
						note.setNoteCreateTime(System.currentTimeMillis());
						note.setNotePath(mDraftPath);
						note.setNoteType(mNoteType);
						note.setOfnoteid(ofnoteid);
						note.setfNoteid(lastnoteid);
						note.setfJid(fromjid);
						note.setDirection(mDirection);
						note.setWidth(bWidth);
						note.setHeight(bHeight);
						note.setMaxUrl(maxurl);
						DBAdapter.getInstance(NoteWriteActivity.this)
								.insertNoteHistory(note);
						dismissProgressDialog();
						
						Toast.makeText(NoteWriteActivity.this, R.string.have_saved, Toast.LENGTH_SHORT).show();
						todoFinish();
					}
				});
			}
		} else {
			dismissProgressDialog();
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/* 每隔一定数量节点存储笔记到SDCARD. */
	public void saveNoteToDraftDefault() {
		// Autosave to the slot named defaultPageName, inserted through insertNoteHistory1. Only
		// type 6 also stores the type, the relation ids, the direction and the background URL. The
		// write runs later, on the handler's looper.
		Log.i(TAG, "-----saveNoteToDraftDefault----->");
		if (path != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					StringBuffer buffer = new StringBuffer(path);
					buffer.append("/huaba/user");
					buffer.append("/");
					buffer.append(jidFolder);
					buffer.append("/nativenote");
					buffer.append("/");
					if (WriteFiletoSD(buffer.toString(),
							defaultPageName, UIHelper.currDU)) {
						Note note = new Note();
						note.setNoteId(0);
						note.setNoteStyle(4);
						note.setNoteAuthor(mNoteAuthor);
						note.setNoteAuthorId(mJID);
						note.setNoteTitle(defaultPageName);
						note.setNoteCreateTime(System.currentTimeMillis());
						note.setNotePath(mDraftPath);
						note.setWidth(bWidth);
						note.setHeight(bHeight);
						//应保存，区分画集或草稿；
						if(mNoteType==6){
							note.setNoteType(mNoteType);
							note.setOfnoteid(ofnoteid);
							note.setfNoteid(lastnoteid);
							note.setfJid(fromjid);
							note.setDirection(mDirection);
							note.setMaxUrl(maxurl);
						}
						DBAdapter.getInstance(NoteWriteActivity.this)
								.insertNoteHistory1(note);
					}
				}
			});
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private String imageUrl = "";

	@Override
	public void onGetColor(int x,int y,int color) {
		PGUtil.updatePickColorPopWindow(mContext,paintView,x,y, color);
	}

	/**
	 * Opens the pick popup at the touch point and shows the color under it. onGetColor then keeps
	 * it updated as the finger moves.
	 */
	@Override
	public void onGetColorBegin(int x,int y,int color) {
		PGUtil.showPickColorPopWindow(mContext,paintView,x,y);
		PGUtil.updatePickColorPopWindow(mContext,paintView,x,y, color);
	}
	
	/**
	 * Leaves pick mode and hides the color bar without checking whether it was shown.
	 */
	private void cancelPickColor(){
		note_color_bar.setVisibility(View.INVISIBLE);
		mPickImage.setImageResource(R.drawable.icon_edit_colorpick);
		mPickText.setText(R.string.per_pickcolor);
		FrontView.isPickColorMode=false;
	}
	
	/**
	 * The color bar and pick-color mode switch together. Showing the bar turns pick mode on and
	 * closes the other popups, and hiding it turns pick mode off.
	 */
	@Override
	public void pickColor() {
		if(note_color_bar.isShown()){
			FrontView.isPickColorMode=false;
			mPickImage.setImageResource(R.drawable.icon_edit_colorpick);
			mPickText.setText(R.string.per_pickcolor);
			note_color_bar.setVisibility(View.INVISIBLE);
		}else{
			FrontView.isPickColorMode=true;
			PGUtil.dismissPop();
			PGUtil.dismissSizeAlphaSeekbar();
			mPickImage.setImageResource(R.drawable.icon_edit_colorpick_cancel);
			mPickText.setText(R.string.per_pickcolor_cancel);
			note_color_bar.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * The pick ends by toggling the bar back. A fully transparent black pixel turns on the eraser
	 * with alpha 0 and CLEAR mode. Any other pixel sets an opaque RGB color and takes its alpha,
	 * applied only when between 1 and 255. Example: 0x80FF0000 gives 0xFFFF0000 with alpha 128.
	 */
	@Override
	public void onGetColorEnd(int x,int y,int bcolor) {
		pickColor();
		PGUtil.dismissPickColorPopWindow();
		FrontView.mIsChangeColor=true;
		int alpha = Color.alpha(bcolor);
		int red = Color.red(bcolor);
		int green = Color.green(bcolor);
		int blue = Color.blue(bcolor);
		int color = Color.rgb(red, green, blue);
		Log.i(TAG, "----onGetColorEnd----color:"+color+",alpha:"+alpha);
		if(color==Color.BLACK&&alpha==0){ //橡皮擦的，颜色也是灰色；但alpha透明度不同
			RecordPaintInstance.getInstance().color=eraser;
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}else{
			RecordPaintInstance.getInstance().color=color;
			RecordPaintInstance.getInstance().alpha=alpha;
			mPaint.setXfermode(null);
			mPaint.setColor(color);
			if(alpha>0&&alpha<256){
				mPaint.setAlpha(alpha);
			}
		}
		mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
	}

	@Override
	public void onFictitiousPaintBegin(int x,int y) {
	}

	@Override
	public void onFictitiousPaint(int x,int y) {
	}

	@Override
	public void onFictitiousPaintEnd(int x,int y) {
	}
	
	/**
	 * Only a size of -1 clears the canvas with the given color. The new-note button and
	 * createCanvasByScale both pass -1, -1.
	 */
	@Override
	public void brushColor(int color,int size) {
		if(paintView!=null&&size==-1)
			paintView.drawClean(color);
	}

	/**
	 * Redo. The last entry of the recommend list is removed, drawn and added back to the record
	 * list. It is then written into the stroke data, as a clean when its width is -1 and otherwise
	 * as paint info followed by all its points.
	 */
	@Override
	public void recoverPaint() {
		if(!PGUtil.isListNull(RecordPaintInstance.getInstance().getRecomendList())){
			
			RecordPaint rp=RecordPaintInstance.getInstance().getRecomendList().remove(RecordPaintInstance.getInstance().getRecomendList().size()-1);
			paintView.drawOneStep(rp);
			paintView.invalidate();
			FrontView.mIsChangeMode = true;
			FrontView.mIsChangeColor = true;
			RecordPaintInstance.getInstance().setList(rp);
			if(rp.getWidth()==-1){
				paintView.recordClean(rp.getColor());
			}else{
				paintView.recordPaintInfo(rp.getColor(), rp.getWidth(), rp.getAlpha());
				paintView.recordDUAll(rp);
			}
		}else{
			PGUtil.dismissPop();
			PGUtil.showToast(this, R.string.no_onerecover);
		}
	}

	@Override
	public void getAlphaAuthority(SeekBar seekBar) {
	}

	@Override
	public void recover() {
		recoverPaint();
	}

	@Override
	public void showLineBtn() {
		FrontView.mIsChangeMode=true;
		if (RecordPaintInstance.getInstance().paintMode != 2) {
				paintView.setStartXY(0, 0); //手绘线型，reset初始化坐标。
				drawBlur.setVisibility(View.VISIBLE);
				PGUtil.showToast(this, R.string.draw_line_mode);
				RecordPaintInstance.getInstance().paintMode = 2;
		} else {
			RecordPaintInstance.getInstance().paintMode = 0;
			drawBlur.setVisibility(View.INVISIBLE);
			PGUtil.showToast(this, R.string.normal_draw_mode);
		}
	}

	@Override
	public void blurPaint() {
		FrontView.mIsChangeMode=true;
		if(RecordPaintInstance.getInstance().paintMode==1){
			drawBlur.setVisibility(View.VISIBLE);
			paintView.printBitmap = ImageUtil.convertDrawable(getResources().getDrawable(R.drawable.point),
					RecordPaintInstance.getInstance().size, RecordPaintInstance.getInstance().color);
		}else{
			drawBlur.setVisibility(View.INVISIBLE);
		}
	
	}

	@Override
	public void leafPaint() {
		FrontView.mIsChangeMode=true;
		if(RecordPaintInstance.getInstance().paintMode==3){
			drawBlur.setVisibility(View.VISIBLE);
		}else{
			drawBlur.setVisibility(View.INVISIBLE);
			PGUtil.showToast(this, R.string.normal_draw_mode);
		}
	}

	@Override
	public void onOperateView(int type) {
		
	}

	@Override
	public void sendDrawMessage() {
		
	}

	@Override
	public boolean saveNote() {
		return true;
	}

	@Override
	public void forward() {
		forwardCanvas();
		paintView.invalidate();
	}

	@Override
	public void createCanvasByScale(float scale) {
		bWidth=HuabaApplication.getmScreenWidth();
		bHeight=(int) ((bWidth)*scale);
		initWritePage( );
		brushColor(-1,-1);
	}

	@Override
	public void showColorView() {
		
	}
}
