/*
 * Lets the user paint over a square avatar image, then keep the result as a named local draft,
 * save and upload it as the profile avatar, or save and share it. onCreate builds mPaint from the
 * shared RecordPaintInstance settings and puts the image in a FrontView through setAvatar. It then
 * posts message 1, which lists the drafts already saved. Menu picks and dialogs post numbered
 * messages to handler, which run saveImage (draft) or checkSD→saveAvatar (profile files, optional
 * upload); the upload reports back through MessageHandler. Brush color, size, alpha, mode and the
 * stroke history live in the RecordPaintInstance singleton, while pick and change flags are static
 * fields on FrontView.
 */
package com.ali.painting.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ColorAdapter;
import com.ali.painting.mode.ColorPickerDialog;
import com.ali.painting.mode.ColorUtil;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.PaintPopWindow;
import com.ali.painting.mode.PaintSeekBarListener;
import com.ali.painting.mode.RecordPaint;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.utils.ImageUtil;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SendToQN;
import com.ali.painting.utils.ShareUtil;
import com.ali.painting.view.CustomWaitDialog;
import com.ali.painting.view.MyBar;
import com.ali.painting.view.MyToast;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 自定义头像
 */
public class CustomAvatar extends BaseActivity implements View.OnClickListener,
		FrontView.MyGestureListener, PaintPopWindow.PaintOperate {

	private static final String TAG = "CustomAvatar";
	private Paint mPaint;
	private FrontView paintView;
	private View mPickColorTab;
	private TextView mPickText;
	private ImageView mPickImage;
	private TextView mOneBackTab, mMoreTab;
	private ColorPickerDialog dialog;
	private SeekBar size_seekbar, alpha_seekbar;
	private RelativeLayout size_layout, alpha_layout;
	private PaintSeekBarListener mSizeSeekbarListener;
	private String jid;
	/**
	 * Screen width in pixels, used as the side of the square avatar area and of every canvas
	 * bitmap built by setAvatar.
	 */
	private int w;

	private View drawBlur;
	private View bottomBar;
	private CommonDialog mConfirmClearDialog;
	private SharedPreferences mSettings;
	/**
	 * Storage root from BitmapCache; every user file lives under path/huaba/user/<name>, and null
	 * or empty stops saving, sharing and listing with a toast.
	 */
	String path;
	private CustomWaitDialog mProgressDialog;
	private RelativeLayout avatarLayout;
	private CommonDialog mReturnDialog;
	/**
	 * Name of the draft now on the canvas; empty means none, so the save menu item asks for a name
	 * before writing.
	 */
	private String avatarName;
	/**
	 * File the canvas was loaded from: the user's face.har at start, a picked draft from the list
	 * dialog, or empty for a blank avatar.
	 */
	private String filePath;
	
	private ImageView mPickColor;
	
	/**
	 * Holds the stroke list from RecordPaintInstance while forwardCanvas replays and trims it.
	 */
	private ArrayList<RecordPaint> recordlist = null;
	/**
	 * 添加处理的Handler
	 */
	private Handler handler = new Handler() {

		// Central dispatcher for work posted by menus, dialogs and network callbacks: 1 opens the
		// draft list, 2 saves and uploads, 3 saves then shares, 6 writes the named draft, 7
		// handles a purchase result, and 4, 5 and 200 show error toasts.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				showFileListDialog();
				break;

			case 2:
				// checkSD(true) writes the profile files and then starts the upload; its progress
				// dialog stays up until the upload answer arrives.
				checkSD(true);
				break;
			case 3:

				// checkSD(false) writes face.jpg without uploading; it fails only when path is
				// null, so an empty path is caught by the next check.
				if (checkSD(false)) {
					// 处理分享
					if (PGUtil.isStringNull(path)) {
						PGUtil.showToast(CustomAvatar.this,
								R.string.native_check_sdcard);
						return;
					}

					String name = PGUtil.getNameFromJID(mSettings);

					if (PGUtil.isStringNull(name)) {
						PGUtil.showToast(CustomAvatar.this,
								R.string.data_wrong);
						return;
					}

					// Rebuilds the same path/huaba/user/<name>/face.jpg that saveAvatar just
					// wrote, so the share sheet gets the freshly saved image.
					StringBuffer buffer = new StringBuffer(path);
					buffer.append("/huaba/user");
					buffer.append("/");
					buffer.append(name);
					buffer.append("/");
					buffer.append("face.jpg");

					File f = new File(buffer.toString());
					ShareUtil.getInstance()
							.showShare1(
									CustomAvatar.this,
									getString(R.string.share_avatar_title),
									"", f.getPath());
					// Closes the progress dialog that checkSD opened before saving.
					cancelProgress();
				}
				break;
			case 4:
				Toast.makeText(CustomAvatar.this, R.string.fail,
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				// avatarName was set by the name dialog or an earlier pick, so the draft is
				// written as avatar/<avatarName>.har; the progress was opened by whoever posted
				// this message.
				saveImage(avatarName);
				cancelProgress();
				break;

			case 5:
				PGUtil.showToast(CustomAvatar.this,
						R.string.service_unavailable);
				break;

			case 50:
				// arg1 == 1 means the server accepted the change; the break inside the if keeps
				// success from reaching the failure toast below.
				if (msg.arg1 == 1) {
					setResult(RESULT_OK);
					cancelProgress();
					finish();
					break;
				}
				// a refused change is shown as a failed upload

			case 200:
				PGUtil.showToast(CustomAvatar.this,
						R.string.upload_avatar_failed);
				cancelProgress();
				break;

			case 7:
				// arg1 carries the result code and obj the goods id; only result 1 records the
				// order in the database and unlocks the feature.
				int result = msg.arg1;
				String goodsid = msg.obj.toString();
				if (result == 1) {
					DBAdapter.getInstance(CustomAvatar.this).updateOrInsertOder(
							goodsid, 1);
					PGUtil.showToast(CustomAvatar.this,
							R.string.privilege_success);
					// Goods "5" turns on color change and reapplies the stored alpha; goods "2"
					// opens the color dialog for the tool chosen in the popup.
					if ("5".equals(goodsid)) {
						FrontView.mIsChangeColor = true;
						mPaint.setAlpha(RecordPaintInstance.getInstance().alpha);
					} else if ("2".equals(goodsid)) {
						showPaintColorDialog(PaintPopWindow.isPaint);
					}
				} else if (result == 2) {
					PGUtil.showToast(CustomAvatar.this, R.string.no_total);
				} else {
					PGUtil.showToast(CustomAvatar.this,
							R.string.privilege_failed);
				}
				break;

			default:
				break;
			}
		}
	};
	File file;
	private int itemWidth;
	GridView baseColorView;
	GridView usedGrid;
	View note_color_bar;
	ColorAdapter usedGridAdapter;
	
	//弹出的颜色
	private void showPaintColorDialog(final boolean isPaint) {
		// Pen mode edits color and passes the stroke size; the other mode edits brushColor and
		// passes size -1, which brushColor() treats as a fill via drawClean instead of a pen
		// color.
		int color = 0;
		int size = 0;
		if (isPaint) {// 点击了画笔
			color = RecordPaintInstance.getInstance().color;
			size = RecordPaintInstance.getInstance().size;
		} else {// 点击了吸点
			color = RecordPaintInstance.getInstance().brushColor;
			size = -1;
		}

		// Local dialog shadows the field, so unlike showColorPickerDialog this path doesn't check
		// for a dialog already on screen.
		Dialog dialog = new ColorPickerDialog(this, color, size,
				new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						FrontView.mIsChangeColor = true;
						int size = -1;
						if (isPaint) {
							RecordPaintInstance.getInstance().color = color;
							size = RecordPaintInstance.getInstance().size;
						} else {
							RecordPaintInstance.getInstance().brushColor = color;
						}
						// Each chosen color is appended to the recent-color file read by
						// userColor.
						ColorUtil.WriteColortoFile(CustomAvatar.this,
								color + "");
						brushColor(color, size);
					}
				}, isPaint);

		dialog.show();

	}
	/**
	 * Order matters: createPaint must run before PaintSeekBarListener and setAvatar, which both
	 * take mPaint, and filePath must be built before setAvatar loads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_avatar);
		PGUtil.updateTopBar(this, R.string.custom_avatar, -1, -1, 0, this);
		ExitApplication.getInstance().addActivity(this);// 把当前activity加入容器
		// Resets the static flag so the size/alpha bars start hidden on this screen.
		PGUtil.isShowSizeAlpha = false;
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		jid = mSettings.getString("account_username", "");
		path = BitmapCache.getInstance().getSdPath();
		if (!PGUtil.isStringNull(path)) {
			StringBuffer buffer = new StringBuffer(path);
			buffer.append("/huaba/user");
			buffer.append("/");
			buffer.append(PGUtil.getNameFromJID(mSettings));
			buffer.append("/");
			buffer.append("face.har");
			// Start with the user's current avatar, path/huaba/user/<name>/face.har; if path is
			// empty, filePath stays null.
			filePath = buffer.toString();
		}
		w = HuabaApplication.getmScreenWidth();
		createPaint();
		mPickColorTab = findViewById(R.id.note_pickcolor_tab);
		mPickColorTab.setOnClickListener(this);
		mPickImage = (ImageView) findViewById(R.id.pickcolor_image);
		mPickColor = (ImageView) findViewById(R.id.pickcolor_color);
		mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
		mPickText = (TextView) findViewById(R.id.pickcolor_text);
		mOneBackTab = (TextView) findViewById(R.id.note_one_back);
		mOneBackTab.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 25,
				mOneBackTab, R.drawable.icon_fowward);
		size_seekbar = (SeekBar) findViewById(R.id.size_seekbar);
		size_seekbar.setProgress(RecordPaintInstance.getInstance().size);
		alpha_seekbar = (SeekBar) findViewById(R.id.alpha_seekbar);
		alpha_seekbar.setProgress(RecordPaintInstance.getInstance().alpha);
		mMoreTab = (TextView) findViewById(R.id.note_mood_tab);
		mMoreTab.setOnClickListener(this);
		PGUtil.setCompoundDrawables(this, 24,
				mMoreTab, R.drawable.icon_more);
		bottomBar = findViewById(R.id.bottom_bar);
		drawBlur = findViewById(R.id.draw_blur);
		drawBlur.setOnClickListener(this);
		drawBlur.bringToFront();
		PGUtil.setLayoutClick(this);
		// Makes the drawing area a w by w square to match the bitmaps setAvatar creates.
		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
				w, w);
		avatarLayout = (RelativeLayout) findViewById(R.id.avatarview);
		avatarLayout.setLayoutParams(avatarParams);

		// 画笔改变的监听器
		mSizeSeekbarListener = new PaintSeekBarListener(this, mPaint);

		setAvatar(w, filePath);
		size_seekbar.setOnSeekBarChangeListener(mSizeSeekbarListener);
		alpha_seekbar.setOnSeekBarChangeListener(mSizeSeekbarListener);

		// 颜色设置
		getView();

		// Queued rather than called, so the draft list opens after onCreate has finished.
		handler.sendEmptyMessage(1);

		// After a 500 ms delay, adds the custom MyBar controls for size and alpha, seeded from the
		// shared settings and the status bar height from settings.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int stateHeight = PGUtil.getStateHeightBySetting(CustomAvatar.this);
				size_layout = (RelativeLayout) findViewById(R.id.size_layout);

				MyBar mSizeBar = new MyBar(CustomAvatar.this,
						RecordPaintInstance.getInstance().size, stateHeight,
						R.drawable.seekbar_thumb_s, 0, size_layout);

				size_layout.addView(mSizeBar);

				alpha_layout = (RelativeLayout) findViewById(R.id.alpha_layout);
				MyBar mAlphaBar = new MyBar(CustomAvatar.this,
						RecordPaintInstance.getInstance().alpha, stateHeight,
						R.drawable.seekbar_thumb_o, 1, alpha_layout);
				alpha_layout.addView(mAlphaBar);
			}
		}, 500);

	}

	/**
	 * Re-reads color, size and alpha from the singleton every time the screen returns, so mPaint
	 * follows any change made while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		int color = RecordPaintInstance.getInstance().color;
		int size = RecordPaintInstance.getInstance().size;
		int alpha = RecordPaintInstance.getInstance().alpha;

		// This constant marks the eraser (the same value as the eraser field); alpha 0 with DST_IN
		// multiplies the destination by zero alpha, so strokes clear pixels to transparent.
		if (-7829368 == color) {
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} else {
			mPaint.setXfermode(null);
			mPaint.setColor(color);
			mPaint.setAlpha(alpha);
		}
		// Stroke width is applied in both branches, so the eraser also uses the current size.
		mPaint.setStrokeWidth(size);
	}

	@Override
	protected void onStart() {
		super.onStart();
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

	
	private void getView(){
		
		// One tenth of screen width per swatch; for example, 1080 px gives itemWidth 108 and grids
		// 918 px wide.
		itemWidth = HuabaApplication.getmScreenWidth()/10;
		
		
		note_color_bar = findViewById(R.id.note_color_bar);
		
		
		// 基本颜色设置
		baseColorView = (GridView) findViewById(R.id.gridcolor1);
		
		// Grid width is 8.5 swatches, cast down to whole pixels.
		baseColorView.getLayoutParams().width = (int)(itemWidth*8.5);
		
		baseColorView.setAdapter(new ColorAdapter(this , color , itemWidth, true));
		baseColorView.setOnItemClickListener(colorItemclick);
		
		
		// 记录最近使用的颜色
		userColor();
		
		// 设置最近使用颜色控件
		usedGrid = (GridView) findViewById(R.id.usedGrid1);
		// userColor has already merged the saved colors into useColor before this adapter is
		// built.
		usedGrid.getLayoutParams().width = (int)(itemWidth*8.5);
		usedGridAdapter = new ColorAdapter(this , useColor , itemWidth, false);
		usedGrid.setAdapter(usedGridAdapter);
		usedGrid.setOnItemClickListener(colorItemclick);
		
		
		//palette_iv 调色板
		ImageView palette_iv = (ImageView)findViewById(R.id.palette_iv);
		// Palette and eraser icons are 15 px shorter than their one-swatch-high containers.
		palette_iv.getLayoutParams().height = itemWidth * 1 -15;
		
		RelativeLayout palette_relative = (RelativeLayout)findViewById(R.id.palette_relative);
		palette_relative.getLayoutParams().height = itemWidth * 1;
		palette_relative.setOnClickListener(this);
		
		//eraser_iv 电子橡皮
		ImageView eraser_iv = (ImageView)findViewById(R.id.eraser_iv);
		eraser_iv.getLayoutParams().height = itemWidth * 1 -15;
		
		RelativeLayout eraser_relative = (RelativeLayout)findViewById(R.id.eraser_relative);
		eraser_relative.getLayoutParams().height = itemWidth * 1;
		eraser_relative.setOnClickListener(this);
	}


	/**
	 * Reloads saved colors into useColor, then asks the recent grid to redraw; the null check
	 * covers calls before getView has run.
	 */
	private void refreshUsedColor(){
		userColor();
		if(usedGridAdapter != null)
		usedGridAdapter.notifyDataSetChanged();
		
	}
	
	
	
	private void userColor(){
		//记录最近使用颜色
		String usedColor = ColorUtil.readColortoFile(this);
		// The file holds colors as a string parsed into ints; when it is empty, the defaults in
		// useColor stay.
		if(!PGUtil.isStringNull(usedColor)){
			
			int[] tempColor = PGUtil.getIntArrayByString(usedColor);
			// Copies saved colors into the tail of useColor, right-aligned: with three saved
			// colors a, b, c, c goes to index 8, b to 7, a to 6, and slots 0 to 5 keep their
			// defaults.
			for(int i = tempColor.length - 1 ; i >= 0 ; i--){
				useColor[useColor.length-1-(tempColor.length-1-i)] = tempColor[i];
			}
		}
		
	}
	
	
	/**
	 * Nine fixed base colors for the first grid; a clicked position indexes straight into this
	 * array.
	 */
	private int[] color = { 
		Color.BLACK,
		Color.WHITE, 
		0xffef7474, 
		0xffeadf1c,
		0xff8bbd5a, 
		0xff3e7cbf,
		0xffd781f2, 
		0xfff7c09b, 
		0xfffedcba }; 
	
	
	
	//橡皮 -7829368
	private int eraser = -7829368;
	
	/**
	 * Nine default recent colors; userColor overwrites them from the end as colors are saved.
	 */
	private int[] useColor={
			
			0xffeb0927,
			0xfffddfc0,
			0xfff992a2,
			0xffffffff,
			0xff5f2b2a,
			0xff82807e,
			0xff82807e,
			0xff82807e,
			0xff82807e
	};
	
	
	/**
	 * Both grids store the tapped color in the shared settings, raise FrontView.mIsChangeColor,
	 * tint the swatch icon, and call pickColor, which hides the color bar because it is open while
	 * the grid is tapped.
	 */
	AdapterView.OnItemClickListener  colorItemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("PaintPopWindow", "-------------arg0.getId():"+parent.getId());
			switch (parent.getId()) {
			case R.id.usedGrid1:
				FrontView.mIsChangeColor = true;
				RecordPaintInstance.getInstance().color = useColor[position];
				MyToast.getInstance(CustomAvatar.this).showColorToast();
				
				mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				pickColor();
				break;
			case R.id.gridcolor1:
				FrontView.mIsChangeColor = true;
				RecordPaintInstance.getInstance().color = color[position];
				MyToast.getInstance(CustomAvatar.this).showColorToast();
				mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
				pickColor();
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Builds the single Paint shared with FrontView and PaintSeekBarListener, with round joins and
	 * caps so strokes have smooth ends and corners.
	 */
	private void createPaint() {

		int color = RecordPaintInstance.getInstance().color;
		int size = RecordPaintInstance.getInstance().size;
		int alpha = RecordPaintInstance.getInstance().alpha;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		// Same eraser sentinel and eraser setup as onResume; any other color clears the xfermode
		// and applies the stored alpha after the color.
		if (-7829368 == color) {
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} else {
			mPaint.setXfermode(null);
			mPaint.setColor(color);
			mPaint.setAlpha(alpha);
		}
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(size);
	}

	/**
	 * Unpainted base image scaled to w by w; undo rebuilds from it, and forwardCanvas may replace
	 * it with a snapshot that already includes older strokes. mapw and maph hold its size.
	 */
	Bitmap canvasbp = null;
	int mapw = 0, maph = 0;

	/**
	 * Rebuilds the canvas for a file: recycles the old base and FrontView bitmaps, loads and
	 * scales the image, gives FrontView a mutable copy to draw on plus the border overlay scaled
	 * to the same square, then swaps the new view into avatarLayout.
	 */
	private void setAvatar(int fw, String path) {
		avatarLayout.removeAllViews();
		if (canvasbp != null) {
			canvasbp.recycle();
			canvasbp = null;
		}
		canvasbp = Bitmap
				.createScaledBitmap(
						BitmapCache.getInstance().getBitmap(this, path), fw,
						fw, false);
		if (canvasbp != null) {
			mapw = canvasbp.getWidth();
			maph = canvasbp.getHeight();
		}
		Bitmap shelterBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.border);
		if (paintView != null) {
			if (paintView.mBitmap != null) {
				paintView.mBitmap.recycle();
			}
		}
		Bitmap tempBit = null;
		try {
			// Empty path uses the platform copy; otherwise PGUtil.copy is used. On
			// OutOfMemoryError tempBit stays null and FrontView gets no drawing bitmap.
			if (PGUtil.isStringNull(path)) {
				tempBit = canvasbp.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				tempBit = PGUtil.copy(canvasbp, true);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		paintView = new FrontView(this, mapw, maph, mPaint, tempBit,
				Bitmap.createScaledBitmap(shelterBitmap, fw, fw, false));
		paintView.setBackgroundColor(0);
		paintView.setmGestureListener(this);
		paintView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (PGUtil.isShowSizeAlpha) {// 显示
						PGUtil.showSizeAlphaSeekbar(CustomAvatar.this,
								mSizeSeekbarListener, bottomBar);
					} else {
						PGUtil.dismissSizeAlphaSeekbar();
					}
				}
				// Returning false lets FrontView still receive every touch; this listener only
				// shows or hides the size/alpha bars when a finger lifts.
				return false;
			}
		});
		avatarLayout.addView(paintView);
	}

	/**
	 * Writes the current drawing as a named draft into
	 * path/huaba/user/<name>/avatar/<faceName>.har, reusing the cached "savemap" bitmap of canvas
	 * size; any exception posts message 4.
	 */
	private void saveImage(String faceName) {
		try {
			bitmap = BitmapCache.getInstance().getBitmap(
					"savemap", mapw, maph);

			Canvas canvas;
			if (bitmap != null) {
				// Clears the reused bitmap to transparent so nothing from an earlier save shows
				// outside the circle.
				bitmap.eraseColor(0);
				canvas = new Canvas(bitmap);
			} else {
				canvas = new Canvas();
			}

			Path clip = new Path();
			// Keeps only a centred circle of radius mapw*220/450 in integer math; with mapw 720
			// that is 352 px, leaving an 8 px transparent rim.
			clip.addCircle(mapw / 2, maph / 2, mapw * 220 / 450,
					Path.Direction.CCW);
			canvas.clipPath(clip);
			if (paintView.mBitmap != null) {
				canvas.drawBitmap(paintView.mBitmap, null, new Rect(0, 0, mapw,
						maph), null);
			}

			// 获取名字
			String name = PGUtil.getNameFromJID(mSettings);

			if (PGUtil.isStringNull(name)) {
				PGUtil.showToast(this, R.string.data_wrong);
				return;
			}

			if (PGUtil.isStringNull(this.path)) {
				PGUtil.showToast(this, R.string.fail);
				return;
			}

			StringBuffer buffer = new StringBuffer(this.path);
			buffer.append("/huaba/user");
			buffer.append("/");
			buffer.append(name);
			buffer.append("/");
			buffer.append("avatar");
			buffer.append("/");

			String path = buffer.toString();
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			buffer.append(faceName);
			buffer.append(".har");

			File file = new File(buffer.toString());
			BufferedOutputStream bos;
			bos = new BufferedOutputStream(new FileOutputStream(file));
			if (bitmap != null) {
				// The .har file holds PNG data; PNG is lossless, so the 90 quality value has no
				// effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
			}
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}

	}

	/**
	 * Writes the profile images for the user: face.har and face.jpg (both PNG bytes) from the
	 * circle-clipped drawing, then a small server.har, and uploads server.har when ifUp is true.
	 */
	private void saveAvatar(String sd, boolean ifUp) {
		try {
			bitmap = BitmapCache.getInstance().getBitmap(
					"savemap", mapw, maph);

			Canvas canvas;
			if (bitmap != null) {
				bitmap.eraseColor(0);
				canvas = new Canvas(bitmap);
			} else {
				canvas = new Canvas();
			}

			Path clip = new Path();
			clip.addCircle(mapw / 2, maph / 2, mapw * 220 / 450,
					Path.Direction.CCW);
			canvas.clipPath(clip);
			if (paintView.mBitmap != null) {
				canvas.drawBitmap(paintView.mBitmap, null, new Rect(0, 0, mapw,
						maph), null);
			}

			// The user name here comes from HuabaApplication.mSettings; when it is empty, no file
			// is written.
			String jid = PGUtil.getNameFromJID(HuabaApplication.mSettings);
			String path = null;
			if (!PGUtil.isStringNull(jid)) {

				path = sd + "/huaba/user" + "/" + jid;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(path + "/"
						+ "face.har");

				 File file1 = new File(path + "/"
						+ "face.jpg");

				BufferedOutputStream bos;

				bos = new BufferedOutputStream(new FileOutputStream(file));

				 BufferedOutputStream bos1 = new BufferedOutputStream(new
				 FileOutputStream(file1));
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);

					bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos1);

				}
				bos.flush();
				bos.close();

				bos1.flush();
				bos1.close();
			}

			if (bitmap != null) {
				// Keeps the rendered avatar in the cache under "compilemap", the key that
				// showConfirmDialog removes when the open file is deleted.
				BitmapCache.getInstance().addCacheBitmap(bitmap,
						"compilemap");
			}

			// Scales by 118/mapw but crops 5 px from each edge first, so the result is a bit under
			// 118: with mapw 720, 710 * 118 / 720 gives about 116 px.
			int newWidth = 118;
			int newHeight = 118;
			float scaleWidth = ((float) newWidth) / mapw;
			float scaleHeight = ((float) newHeight) / maph;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			if (bitmap != null) {
				resizedBitmap = Bitmap.createBitmap(bitmap, 5, 5, mapw - 10,
						maph - 10, matrix, true);
				if (!PGUtil.isStringNull(jid)) {
					file = new File(path + "/"
							+ "server.har");

					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
					bos.flush();
					bos.close();
				}
				if (ifUp) {// 需要上传
					// The upload runs with MessageHandler, whose messages 100 and 101 report the
					// stored URL or a failure.
					SendToQN.getInstance().upLoad(
							this,
							MessageHandler,
							Uri.parse(path + "/"
									+ "server.har"));
				}

			}

		} catch (Exception e) {
			handler.sendEmptyMessage(4);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the scaled bitmap is freed, failure is posted and the progress
			// closed; the finally block frees resizedBitmap on every path.
			e.printStackTrace();
			System.gc();
			PGUtil.clearBmp(resizedBitmap);
			handler.sendEmptyMessage(4);
			cancelProgress();
		} finally {
			PGUtil.clearBmp(resizedBitmap);
		}
	}

	/**
	 * Kept as fields so the save methods can reuse them and onDestroy can free them.
	 */
	Bitmap bitmap = null, resizedBitmap = null;

	/**
	 * 获取List记录，一步步还原作图过程
	 */
	private void forwardCanvas() {
		// Undo: rebuilds the drawing from canvasbp, calls removeFromList, then replays the
		// remaining records on top.
		if (paintView.mBitmap != null) {
			paintView.mBitmap.recycle();
			paintView.mBitmap = null;
		}
		try {
			if (PGUtil.isStringNull(path)) {
				paintView.mBitmap = canvasbp
						.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				paintView.mBitmap = PGUtil.copy(canvasbp, true);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// The canvas must point at the new bitmap, since the old one was just recycled and
		// drawOneStep draws through mCanvas.
		paintView.mCanvas.setBitmap(paintView.mBitmap);

		int index = RecordPaintInstance.getInstance().getList().size();
		// The count is taken before removal; with no records there is nothing to undo and only a
		// toast is shown.
		if (index > 0) {

			PGUtil.showRecoverDialog(this, this, mOneBackTab);

			RecordPaintInstance.getInstance().removeFromList();
			int i = 0;

			if (paintView != null) {
				recordlist = RecordPaintInstance.getInstance().getList();
				if (recordlist != null && recordlist.size() > 0) {

					int size = recordlist.size() - 30;
					// Caps the history: with more than 60 records, all but the last 30 are drawn,
					// baked into canvasbp, freed and dropped. For example, 65 records give size
					// 35; steps 0 to 34 are baked, 35 are removed, and the 30 left are replayed,
					// so baked steps can no longer be undone.
					if (recordlist.size() > 60) {
						for (i = 0; i < size; i++) {
							paintView.drawOneStep(recordlist.get(i));
						}
						if (canvasbp != null) {
							canvasbp.recycle();
						}
						try {
							if (PGUtil.isStringNull(path)) {
								canvasbp = paintView.mBitmap.copy(
										Bitmap.Config.ARGB_8888, true);
							} else {
								canvasbp = PGUtil.copy(paintView.mBitmap, false);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						for (i = 0; i < size; i++) {
							recordlist.get(0).clearListMap();
							recordlist.get(0).clearBezierListMap();
							recordlist.remove(0);
						}
						for (i = 0; i < 30; i++) {
							paintView.drawOneStep(recordlist.get(i));
						}
					} else {
						for (i = 0; i < recordlist.size(); i++) {
							paintView.drawOneStep(recordlist.get(i));
						}
					}

				}
			}
		} else {
			PGUtil.showToast(this, R.string.no_oneback);
		}

	}

	/**
	 * Icons and titles for the "more" popup; positions 0 to 3 (delete, commit, save, share) must
	 * match the cases in itemClickListener.
	 */
	private int[] resources = { 
			R.drawable.paint_fun_delete_selector,
			R.drawable.base_commit_selector, 
			R.drawable.base_save_selector,
			R.drawable.base_share_selector};

	private int[] titles = { 
			R.string.per_delete, 
			R.string.per_commit,
			R.string.per_just_save,
			R.string.share};

	/**
	 * Tool icons and titles for the popup's painting section, paired the same way in
	 * colorInstance.
	 */
	private int[] paintFun = { R.drawable.blur,
			R.drawable.paint_fun_line,
			R.drawable.paint_fun_kettle_selector,R.drawable.paint_leaf };

	private int[] paintFunTitles = { 
			R.string.blur_paint,
			R.string.draw_line,
			R.string.per_paint_kettle,R.string.expend_paint };

	private int[][] baseFunc = { resources, titles };

	private int[][] colorInstance = { paintFun, paintFunTitles };

	PaintPopWindow p;

	/**
	 * Palette opens the color dialog and toggles the color bar; eraser stores the eraser sentinel
	 * as the brush color; the more tab closes other popups, builds the popup once and reuses it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			showReturnDialog();
			break;
		case R.id.palette_relative:
			
			
			showColorPickerDialog(true);
			pickColor();
			break;
		case R.id.eraser_relative:
			FrontView.mIsChangeColor = true;
			RecordPaintInstance.getInstance().color = eraser;
			pickColor();
			break;
		case R.id.draw_blur:
			blurMode();
			break;
		case R.id.note_one_back:
			forward();
			break;
		case R.id.note_pickcolor_tab:
			pickColor();
			break;
		case R.id.note_mood_tab:
			cancelPickColor();
			PGUtil.dismissPop();
			PGUtil.dismissSizeAlphaSeekbar();
			if (p == null) {
				p = new PaintPopWindow(this, 1, baseFunc, colorInstance,
						itemClickListener, this);
			}
			p.show(bottomBar, mMoreTab.getHeight());
			break;
		case R.id.recover_image:
			recoverPaint();
			break;
		default:
			break;
		}

	}

	/**
	 * Pen mode edits color with the stroke size, the other mode edits brushColor with size -1; a
	 * new dialog is only made when none is on screen.
	 */
	private void showColorPickerDialog(final boolean isPaint) {
		int color = 0;
		int size = 0;
		if (isPaint) {// 点击了画笔
			color = RecordPaintInstance.getInstance().color;
			size = RecordPaintInstance.getInstance().size;
		} else {// 点击了吸点
			color = RecordPaintInstance.getInstance().brushColor;
			size = -1;
		}
		if (dialog == null || (!dialog.isShowing())) {

			dialog = new ColorPickerDialog(this, color, size,
					new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void colorChanged(int color) {
							FrontView.mIsChangeColor = true;
							int size = -1;
							if (isPaint) {
								RecordPaintInstance.getInstance().color = color;
								size = RecordPaintInstance.getInstance().size;
							} else {
								RecordPaintInstance.getInstance().brushColor = color;
							}
							
							// Saves the choice to the recent-color file and refreshes the recent
							// grid at once, then tints the swatch icon with the pen color.
							ColorUtil.WriteColortoFile(CustomAvatar.this,
									color + "");
							
							// 设置最近使用颜色控件
							refreshUsedColor();
							mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
						}
					}, isPaint);
			dialog.show();
		}

	}

	public void pickColor() {
		// Color bar visibility and FrontView.isPickColorMode change together; opening the bar also
		// closes the popup and the size/alpha bars.
		if (note_color_bar.isShown()) {
			FrontView.isPickColorMode = false;
			mPickImage.setImageResource(R.drawable.icon_edit_colorpick);
			mPickText.setText(R.string.per_pickcolor);
			note_color_bar.setVisibility(View.INVISIBLE);
			
		} else {

			FrontView.isPickColorMode = true;
			PGUtil.dismissPop();
			PGUtil.dismissSizeAlphaSeekbar();
			mPickImage.setImageResource(R.drawable.icon_edit_colorpick_cancel);
			mPickText.setText(R.string.per_pickcolor_cancel);
			note_color_bar.setVisibility(View.VISIBLE);
			note_color_bar.bringToFront();
		}
	}

	// 模式: 0 正常, 1 模糊, 2 直线, 3 叶子
	private void blurMode() {
		// Tapping the draw_blur overlay leaves the special mode: blur and leaf are reset to 0
		// before their handlers run so those take the normal branch, line mode toggles itself off,
		// and mode 0 does nothing.
		if (RecordPaintInstance.getInstance().paintMode == 1) {
			RecordPaintInstance.getInstance().paintMode = 0;
			blurPaint();
			PGUtil.showToast(this, R.string.normal_draw_mode);
		} else if (RecordPaintInstance.getInstance().paintMode == 3) {
			RecordPaintInstance.getInstance().paintMode = 0;
			leafPaint();
		} else if (RecordPaintInstance.getInstance().paintMode == 2) {
			showLineBtn();
		}

	}

	private void dismissMore() {
		if (p != null) {
			p.dismiss();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Commit and share clear the stroke record first; that is harmless to the output
			// because saveAvatar renders paintView.mBitmap, not the records.
			switch (parent.getId()) {
			case R.id.other_func_listview:
				switch (position) {
				case 0:
					clearNote();
					dismissMore();
					break;
				case 1:
					RecordPaintInstance.getInstance().clearRecord();
					dismissMore();
					handler.sendEmptyMessage(2);
					break;
				case 2:
					// Without a current draft name the name dialog comes first; otherwise the
					// draft is overwritten under the same name.
					if (PGUtil.isStringNull(avatarName)) {
						showEditDialog();
					} else {
						startProgress(getString(R.string.avatar_handle));
						handler.sendEmptyMessage(6);
					}
					dismissMore();
					break;

				case 3:
					RecordPaintInstance.getInstance().clearRecord();
					handler.sendEmptyMessage(3);
					dismissMore();
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 头像上传的回调
	 */
	Handler MessageHandler = new Handler() {

		// Upload callbacks: 1 shows the text in obj, 100 sends the uploaded URL to
		// HttpManager.changeInfo with the main handler, 101 reports failure and closes the
		// progress.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(CustomAvatar.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 100:
				String url = msg.obj.toString();
				Log.d(TAG, "url==" + url);
				HttpManager.getInstance().changeInfo(handler, 6, url);
				break;
			case 101:
				PGUtil.showToast(CustomAvatar.this,
						R.string.upload_avatar_failed);
				cancelProgress();
				break;
			default:
				break;
			}
		}
	};

	/** 打开本地头像的dialog */
	private void showFileListDialog() {
		// Lists saved drafts in path/huaba/user/<name>/avatar; if the folder doesn't exist it is
		// created and no dialog is shown, so the canvas keeps face.har.
		String name = PGUtil.getNameFromJID(mSettings);

		if (PGUtil.isStringNull(name)) {
			PGUtil.showToast(this, R.string.data_wrong);
			return;
		}

		if (PGUtil.isStringNull(path)) {
			PGUtil.showToast(this, R.string.fail);
			return;
		}

		StringBuffer buffer = new StringBuffer(path);
		buffer.append("/huaba/user");
		buffer.append("/");
		buffer.append(name);
		buffer.append("/");
		buffer.append("avatar");

		File abFile = new File(buffer.toString());
		if (!abFile.exists()) {
			abFile.mkdirs();
		} else {
			final File[] files = abFile.listFiles();
			final Dialog mNotesListDialog = new Dialog(this,
					R.style.theme_dialog_alert);
			View rootView = LayoutInflater.from(this).inflate(
					R.layout.native_open_dialog, null);
			TextView noteTitle = (TextView) rootView
					.findViewById(R.id.native_note_title);

			noteTitle.setText(R.string.open_native);

			Button newBtn = (Button) rootView
					.findViewById(R.id.native_note_new_btn);
			newBtn.setText(R.string.new_avatar);
			XListView noteList = (XListView) rootView
					.findViewById(R.id.native_note_list);
			// Every file in the folder is listed, whatever its extension.
			MyBaseAdapter mNoteAdapter = new MyBaseAdapter(files);
			noteList.setAdapter(mNoteAdapter);
			noteList.removeFoot();

			newBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A new avatar clears the draft name and file path, so setAvatar loads an
					// empty path and a later save asks for a name.
					avatarName = "";
					filePath = "";
					setAvatar(w, filePath);
					mNotesListDialog.cancel();
				}
			});

			noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					File file = (File) parent.getItemAtPosition(position);
					String name = file.getName();
					// The draft name is the file name before its last ".har", and becomes the name
					// used by a later save.
					avatarName = name.substring(0, name.lastIndexOf(".har"));
					filePath = file.getAbsolutePath();
					setAvatar(w, filePath);
					mNotesListDialog.dismiss();
				}

			});

			noteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					File file = (File) parent.getAdapter().getItem(position);
					// A long press asks to delete that file and closes the list.
					showConfirmDialog(file.getAbsolutePath());
					mNotesListDialog.dismiss();
					return false;
				}

			});

			mNotesListDialog.setContentView(rootView, new ViewGroup.LayoutParams(
					HuabaApplication.getmScreenWidth() * 5 / 6,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mNotesListDialog.setCanceledOnTouchOutside(true);

			mNotesListDialog.show();
		}
	}

	/** 保存头像的dialog（编辑名称） */
	private void showEditDialog() {
		// Proposes a default name made of the avatar title and the current date, with all of it
		// selected and the keyboard shown, so typing replaces it.
		final CommonDialog mEditDialog = new CommonDialog(this);
		mEditDialog.setTitle(R.string.note_name);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.edit_nickname_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		final EditText edit = (EditText) contentView.findViewById(R.id.nick_edit);
		edit.setText(getString(R.string.avatar_title)
				+ PGUtil.formatDate(new Date(System.currentTimeMillis())));
		Editable editable = edit.getText();
		Selection.setSelection(editable, 0, editable.length());
		PGUtil.popInputAuto(handler, edit);
		confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The typed name is stored before checkInput runs; only a name that passes starts
				// the progress and posts message 6.
				avatarName = edit.getText().toString();
				if (!PGUtil.checkInput(avatarName)) {
					PGUtil.showComfirmToast(CustomAvatar.this);
				} else {
					startProgress(getString(R.string.avatar_handle));
					handler.sendEmptyMessage(6);
					mEditDialog.cancel();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mEditDialog.cancel();
			}
		});

		mEditDialog.setContentView(contentView);
		mEditDialog.show();
	}

	/**
	 * Adapter over the draft files; each row shows the file name without ".har" and its
	 * last-modified time.
	 */
	class MyBaseAdapter extends BaseAdapter {

		File[] mLists;
		LayoutInflater inflater;

		public MyBaseAdapter(File[] list) {
			mLists = list;
			inflater = LayoutInflater.from(CustomAvatar.this);
		}

		@Override
		public int getCount() {
			return mLists.length;
		}

		@Override
		public Object getItem(int position) {
			return mLists[position];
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

			String name = mLists[position].getName();
			int lastPos = name.lastIndexOf(".har");

			// Strips ".har" only when it isn't at the very start, so a file named ".har" shows its
			// full name.
			if (lastPos > 0) {
				holder.titleText.setText(name.substring(0, lastPos));
			} else {
				holder.titleText.setText(name);
			}

			holder.timeText.setText(getString(R.string.nativenote_create_time)
					+ PGUtil.formatDate(mLists[position].lastModified()));

			return convertView;
		}

		private class ViewHolder {
			TextView titleText;
			TextView timeText;
		}
	}

	/**
	 * Closes the popups, clears the shared stroke record so the next screen starts fresh, frees
	 * the view and every bitmap held here, and takes the activity off the ExitApplication list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PGUtil.dismissPop();
		PGUtil.isShowSizeAlpha = false;
		PGUtil.dismissSizeAlphaSeekbar();
		dismissMore();
		RecordPaintInstance.getInstance().clearRecord();
		if (paintView != null) {
			paintView.clear();
		}
		avatarLayout.removeAllViews();
		PGUtil.clearBmp(canvasbp);
		PGUtil.clearBmp(bitmap);
		PGUtil.clearBmp(resizedBitmap);
		System.gc();
		System.runFinalization();
		
		ExitApplication.getInstance().removeActivity(this);// 把当前activity移出容器
	}

	/**
	 * Fails only when path is null; otherwise opens a progress dialog worded for upload or for
	 * saving, then runs saveAvatar on the calling thread and returns true whether or not the save
	 * worked.
	 */
	private boolean checkSD(boolean ifUp) {
		boolean ifsucees = true;
		if (path == null) {
			Toast.makeText(this, R.string.disc, Toast.LENGTH_LONG).show();
			ifsucees = false;
		} else {
			if (ifUp) {
				startProgress(getString(R.string.avatar_upload));
			} else {
				startProgress(getString(R.string.avatar_handle));
			}
			saveAvatar(path, ifUp);
		}
		return ifsucees;
	}

	/**
	 * If a progress dialog is already showing it is kept, so its message is not replaced.
	 */
	private void startProgress(String str) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new CustomWaitDialog(this);
			mProgressDialog.setMessage(str);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	private void cancelProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		showReturnDialog();
	}

	/**
	 * With no recorded strokes the screen just closes; otherwise the user must confirm, which
	 * clears the record before finishing.
	 */
	private void showReturnDialog() {
		if (RecordPaintInstance.getInstance().getList() == null
				|| RecordPaintInstance.getInstance().getList().isEmpty()) {
			finish();
			return;
		}
		mReturnDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		((TextView) contentView.findViewById(R.id.delete)).setText(R.string.abandon_avatar);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mReturnDialog.cancel();
				RecordPaintInstance.getInstance().clearRecord();
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mReturnDialog.cancel();
			}
		});

		mReturnDialog.setContentView(contentView);
		mReturnDialog.setCanceledOnTouchOutside(true);
		mReturnDialog.setCancelable(true);
		mReturnDialog.show();
	}

	/**
	 * The parameter filePath shadows the field, which is why the open-file check names
	 * CustomAvatar.this.filePath.
	 */
	private void showConfirmDialog(final String filePath) {
		mConfirmClearDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		((TextView) contentView.findViewById(R.id.delete))
				.setText(R.string.confirm_clean_paint);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmClearDialog.dismiss();
				// The stroke record is cleared as soon as deletion is confirmed, before path or
				// filePath is checked.
				RecordPaintInstance.getInstance().clearRecord();
				if (PGUtil.isStringNull(path)
						|| PGUtil.isStringNull(filePath)) {
					PGUtil.showToast(CustomAvatar.this,
							R.string.native_check_sdcard);
					return;
				}
				file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				StringBuffer buffer = new StringBuffer(path);
				buffer.append("/huaba/user");
				buffer.append("/");
				buffer.append(PGUtil.getNameFromJID(mSettings));
				// Deleting the user's face.har also deletes the server.har made next to it by
				// saveAvatar.
				if (filePath.equals(buffer.toString() + "/"
						+ "face.har")) {
					buffer.append("/");
					buffer.append("server.har");
					File f = new File(buffer.toString());
					if (f.exists()) {
						f.delete();
					}
				}
				// If the deleted file was on the canvas, its cached render is dropped and
				// setAvatar reloads the now-deleted path.
				if (filePath.equals(CustomAvatar.this.filePath)) {
					BitmapCache.getInstance().removeKey(
							"compilemap");
					setAvatar(w, filePath);
				}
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

	/**
	 * Deletes the file now open on the canvas, after confirmation.
	 */
	@Override
	public void clearNote() {
		showConfirmDialog(filePath);

	}

	/**
	 * Undo through forwardCanvas, then a redraw of the view.
	 */
	@Override
	public void forward() {
		forwardCanvas();
		paintView.invalidate();
	}

	/**
	 * Redo: takes the last entry of the recommend list, draws it, puts it back into the main
	 * record, and re-registers it with FrontView; width -1 marks a fill step, recorded through
	 * recordClean.
	 */
	@Override
	public void recoverPaint() {
		if (!PGUtil.isListNull(RecordPaintInstance.getInstance()
				.getRecomendList())) {
			RecordPaint rp = RecordPaintInstance.getInstance()
					.getRecomendList()
					.remove(RecordPaintInstance.getInstance()
							.getRecomendList().size() - 1);
			paintView.drawOneStep(rp);
			paintView.invalidate();
			RecordPaintInstance.getInstance().setList(rp);

			if (rp.getWidth() == -1) {
				paintView.recordClean(rp.getColor());
			} else {
				paintView.recordPaintInfo(rp.getColor(), rp.getWidth(),
						rp.getAlpha());
				paintView.recordDUAll(rp);
			}

		} else {
			PGUtil.dismissPop();
			PGUtil.showToast(this, R.string.no_onerecover);
		}

	}

	@Override
	public void recover() {
		recoverPaint();
	}

	/**
	 * Size -1 means a fill with drawClean; any other size just sets the pen color, and
	 * Paint.setColor also replaces the paint's alpha with the color's own alpha byte.
	 */
	@Override
	public void brushColor(int color, int size) {
		if (paintView != null) {
			if (size == -1) {
				paintView.drawClean(color);
			} else {
				mPaint.setColor(color);
			}
		}

	}

	/**
	 * Toggles between line mode 2 and normal mode 0; setStartXY(0, 0) resets the line start, and
	 * the overlay stays visible while the line mode is active.
	 */
	@Override
	public void showLineBtn() {
		FrontView.mIsChangeMode = true;
		if (RecordPaintInstance.getInstance().paintMode != 2) {// 直线模式
			paintView.setStartXY(0, 0);
			drawBlur.setVisibility(View.VISIBLE);
			PGUtil.showToast(this, R.string.draw_line_mode);
			RecordPaintInstance.getInstance().paintMode = 2;
		} else {// 正常模式
			RecordPaintInstance.getInstance().paintMode = 0;
			drawBlur.setVisibility(View.INVISIBLE);
			PGUtil.showToast(this, R.string.normal_draw_mode);
		}
	}

	@Override
	public void blurPaint() {
		FrontView.mIsChangeMode = true;
		if (RecordPaintInstance.getInstance().paintMode == 1) {
			drawBlur.setVisibility(View.VISIBLE);
			paintView.printBitmap = ImageUtil.convertDrawable(getResources()
					.getDrawable(R.drawable.point),
					RecordPaintInstance.getInstance().size,
					RecordPaintInstance.getInstance().color);
		} else {

			drawBlur.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void leafPaint() {
		FrontView.mIsChangeMode = true;
		if (RecordPaintInstance.getInstance().paintMode == 3) {
			drawBlur.setVisibility(View.VISIBLE);
			mPaint.setStyle(Paint.Style.FILL);

		} else {
			drawBlur.setVisibility(View.INVISIBLE);
			mPaint.setStyle(Paint.Style.STROKE);
			PGUtil.showToast(this, R.string.normal_draw_mode);
		}
	}

	/**
	 * Interface callbacks that this screen leaves empty; saveNote always returns false.
	 */
	@Override
	public void createCanvasByScale(float scale) {

	}

	@Override
	public boolean saveNote() {

		return false;
	}

	@Override
	public void showColorView() {

	}

	@Override
	public void sendDrawMessage() {

	}

	/**
	 * Called as the pick point moves: updates the color popup at the touch point.
	 */
	@Override
	public void onGetColor(int x, int y, int color) {
		PGUtil.updatePickColorPopWindow(CustomAvatar.this, paintView, x, y,
				color);
	}

	@Override
	public void onGetColorBegin(int x, int y, int color) {
		PGUtil.showPickColorPopWindow(CustomAvatar.this, paintView, x, y);
		PGUtil.updatePickColorPopWindow(CustomAvatar.this, paintView, x, y,
				color);

	}

	/**
	 * Forces the closed state whatever the bar's state, unlike the toggle in pickColor.
	 */
	private void cancelPickColor() {
		note_color_bar.setVisibility(View.INVISIBLE);
		mPickImage.setImageResource(R.drawable.icon_edit_colorpick);
		mPickText.setText(R.string.per_pickcolor);
		FrontView.isPickColorMode = false;
	}

	@Override
	public void onGetColorEnd(int x, int y, int bcolor) {
		// pickColor toggles the bar, so it closes here because it was open during picking.
		pickColor();
		PGUtil.dismissPickColorPopWindow();
		FrontView.mIsChangeColor = true;
		int alpha = Color.alpha(bcolor);
		int cr = Color.red(bcolor);
		int cg = Color.green(bcolor);
		int cb = Color.blue(bcolor);

		int color = Color.rgb(cr, cg, cb);
		Log.i(TAG, "----onSpuitEnd----color:" + color + ",alpha:" + alpha);
		// A fully transparent pixel, alpha 0 with black RGB, is an erased area, so picking it
		// selects the eraser.
		if (color == Color.BLACK && alpha == 0) {// 如果吸到了橡皮
			RecordPaintInstance.getInstance().color = -7829368;
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} else {
			// Otherwise the RGB becomes an opaque color and the alpha is stored apart; for
			// example, a picked 0x80FF0000 gives opaque red and alpha 128. Alpha 0 with other RGB
			// keeps the opaque alpha from setColor.
			RecordPaintInstance.getInstance().color = color;
			RecordPaintInstance.getInstance().alpha = alpha;
			mPaint.setXfermode(null);
			mPaint.setColor(color);
			if (alpha > 0 && alpha < 256) {
				mPaint.setAlpha(alpha);
			}
		}
		
		mPickColor.setColorFilter(RecordPaintInstance.getInstance().color);
	}

	@Override
	public void onOperateView(int type) {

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
}
