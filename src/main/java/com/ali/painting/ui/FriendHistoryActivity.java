/*
 * Replays a saved drawing history with one contact, one page at a time, on two transparent
 * canvases: one for the user's strokes and one for the contact's. On creation the history list is
 * read for the contact's id and the last entry is drawn. The back and next buttons move an index
 * through the list and send the page number to the handler, which calls drawHistory. drawHistory
 * queues a layer clear and then a stroke replay on one single-thread executor, so the two run in
 * order. Pressing twice past either end, or deleting the history file, returns to DrawPad for the
 * contact; a camera button saves a screenshot to external storage and offers it for sharing.
 */
package com.ali.painting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.HistoryRecod;
import com.ali.painting.providers.AvatarProvider;
import com.ali.painting.service.myservice.DrawHistory;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;
import com.ali.painting.view.ImageViewCatch;
import com.ali.painting.view.MyView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FriendHistoryActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "FriendHistoryActivity";
	private View mFriendHistoryLayout; // 基本布局
	private TextView mcleanBut;
	private ImageButton backBut;
	private ImageButton nextBut;
	private TextView cameraBut;
	private TextView nameText;
	private ImageViewCatch faceBut;
	/**
	 * Canvas layer for the user's own strokes; it receives entries whose type field is "0".
	 */
	private MyView myView;
	/**
	 * Canvas layer for the contact's strokes; it receives entries whose type field is "1".
	 */
	private FriendView friendView;
	private TextView verification;
	private Paint myPaint;
	private SharedPreferences mSettings;
	private Paint friendPaint;
	private TextView timeText;
	private RelativeLayout timeInfo;

	/**
	 * File name of the latest screenshot, set by shot and read again by showShareDialog and its
	 * share button to rebuild the same path.
	 */
	private String photoName = "";

	private Animation am;
	/**
	 * Number of history entries; it stays 0 until myThread finds a non-empty list.
	 */
	private int pages = 0;
	/**
	 * Invitation code read from preferences on each camera press; 0 means none is stored.
	 */
	private int code = 0;
	private Display display;
	private int screenWidth;
	private int screenHeight;

	private String fJID;
	/**
	 * One worker shared by page requests and by drawHistory's clear and replay tasks, so these
	 * tasks run one at a time in the order they were queued.
	 */
	Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * One string per page. myThread replaces it with HistoryRecod's result, which may be null.
	 */
	private ArrayList<String> list = null;
	private CommonDialog deleteHistoryDialog;
	private CommonDialog shareDialog;
	private TextView mShowPageText;
	private SoundsMgr soundsMgr;
	/**
	 * Parsed as the data URI of every intent that returns to DrawPad.
	 */
	private String contactJID = null;

	private boolean allHistory = false;
	/**
	 * Set when back first reaches index 0; a second back press while it is still set leaves for
	 * DrawPad. Any next press clears it.
	 */
	private boolean isEnd = false;
	/**
	 * Mirror of isEnd for the next button at the last index; any back press clears it.
	 */
	private boolean isFirst = false;

	/**
	 * Created during construction on the main thread, so message handling, and the view updates
	 * that drawHistory makes, run there. Case 2 takes a screenshot, case 3 shows the page number
	 * carried in obj, and case 4 clears both layers and redraws.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int page;
			switch (msg.what)
			{
				case 2:
					if (soundsMgr != null)
					{
						soundsMgr.play(R.raw.kuaimen, 0);
					}
					String sd = checkSD();
					// With no storage path, checkSD has already warned the user; only the camera
					// button is re-enabled.
					if (sd == null)
					{
						cameraBut.setEnabled(true);
						break;
					}
					boolean isShot = shot(sd);
					if (isShot)
					{
						showShareDialog(sd);
					}
					break;

				case 3:
					// obj holds the Integer boxed by drawThread; toString and parseInt recover the
					// int.
					page = Integer.parseInt(msg.obj.toString());
					if (allHistory)
					{
						// Keeps an empty history away from list.get. For example, with pages 0 a
						// next press leaves index at -1, and that value never reaches drawHistory.
						if (list != null && list.size() > 0)
						{
							nextBut.setVisibility(View.VISIBLE);
							drawHistory(page, list);
						}
					}
					break;

				case 4:
					Bitmap bmp1 = BitmapCache.getInstance().getBitmap("frontkbm", screenWidth, screenHeight);
					if (bmp1 != null)
					{
						bmp1.eraseColor(0x00000000);
					}
					myView.invalidate();
					Bitmap bmp2 = BitmapCache.getInstance().getBitmap("backbm", screenWidth, screenHeight);
					if (bmp2 != null)
					{
						bmp2.eraseColor(0x00000000);
					}
					friendView.invalidate();
					// Redraws the last page (index pages - 1) after both layers are wiped. Back is
					// enabled only when there is an earlier page to step to.
					if (pages != 0)
					{
						if (pages > 1)
						{
							backBut.setEnabled(true);
						}
						index = pages - 1;
						drawHistory(index, list);
					}
					break;
			}
		}
	};

	/**
	 * Index of the page on screen; the label shows it as index + 1 of pages.
	 */
	int index = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedinstanceState)
	{
		super.onCreate(savedinstanceState);
		setContentView(R.layout.friendhistory);
		ExitApplication.getInstance().addActivity(this);
		WindowManager manager = this.getWindowManager();
		display = manager.getDefaultDisplay();
		// Display.getWidth and getHeight are deprecated, hence the warning suppression. These
		// sizes size both layers, the cached layer bitmaps and the screenshot layout.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mSettings = PreferenceManager.getDefaultSharedPreferences(FriendHistoryActivity.this);
		soundsMgr = new SoundsMgr(this, 2);
		list = new ArrayList<String>();
		allHistory = true;
		am = AnimationUtils.loadAnimation(this, R.anim.myanim);
		mFriendHistoryLayout = findViewById(R.id.friend_history_layout);
		cameraBut = (TextView) findViewById(R.id.camera);
		cameraBut.setOnClickListener(this);
		mcleanBut = (TextView) findViewById(R.id.mclean);
		mcleanBut.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.mname);
		timeText = (TextView) findViewById(R.id.time);
		timeInfo = (RelativeLayout) findViewById(R.id.time_info);
		verification = (TextView) findViewById(R.id.verification);
		faceBut = (ImageViewCatch) findViewById(R.id.mface);
		backBut = (ImageButton) findViewById(R.id.back);
		nextBut = (ImageButton) findViewById(R.id.next);
		backBut.setOnClickListener(this);
		nextBut.setOnClickListener(this);
		friendPaint = createPaint(screenHeight);
		myPaint = createPaint(screenHeight);
		friendView = new FriendView(this, screenWidth, screenHeight, friendPaint);
		friendView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout friendlayout = (RelativeLayout) findViewById(R.id.friendview);
		friendlayout.addView(friendView);
		myView = new MyView(this, screenWidth, screenHeight, myPaint);
		myView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout mylayout = (RelativeLayout) findViewById(R.id.myview);
		mylayout.addView(myView);
		// Expects the starting intent to carry the jid, name, avatarId and contactJID extras.
		fJID = getIntent().getExtras().getString("jid");
		String name = getIntent().getExtras().getString("name");
		String avatarId = getIntent().getExtras().getString("avatarId");
		contactJID = getIntent().getExtras().getString("contactJID");
		nameText.setText(name);
		Drawable avatar = getAvatarDrawable(avatarId);
		faceBut.setBackgroundDrawable(avatar);
		// myThread is posted to the handler, not started, so its run executes on the main thread
		// after onCreate returns. There it can touch buttons directly, and mShowPageText, assigned
		// below, is already set.
		Runnable thread = new myThread(fJID);
		handler.post(thread);
		mShowPageText = (TextView) findViewById(R.id.showpage_txt);
	}

	/**
	 * Builds an anti-aliased round-cap, round-join stroke paint; each layer gets its own instance.
	 */
	private Paint createPaint(int screenHeight)
	{
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setDither(true);// 设置防抖动，使图像颜色过渡更平滑，避免色彩失真
		myPaint.setStyle(Paint.Style.STROKE);// 空心效果
		myPaint.setStrokeJoin(Paint.Join.ROUND);// 路径的连接方式（设置线段连接处样式为圆弧连接）
		myPaint.setStrokeCap(Paint.Cap.ROUND);// 设置笔刷的图形样式
		return myPaint;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v)
	{
		Message msg;
		switch (v.getId())
		{
			case R.id.back:
				backBut.startAnimation(am);
				isFirst = false;
				// Example with pages 3 and index 2: the first back press shows 2/3. The next sets
				// index 0, sets isEnd, shows 1/3 and toasts. A third press clamps -1 to 0 and,
				// with isEnd still set, opens DrawPad.
				index--;
				if (index <= 0)
				{
					index = 0;
					if (isEnd)
					{
						Intent intent = new Intent(FriendHistoryActivity.this, DrawPad.class);
						try
						{
							// An exception while setting the flags or data is swallowed; DrawPad
							// is still started and this activity finishes.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setData(Uri.parse(contactJID));
						}
						catch (Exception e)
						{
						}
						startActivity(intent);
						finish();
						break;
					}
					else
					{
						isEnd = true;
						Toast.makeText(FriendHistoryActivity.this, R.string.last_page, Toast.LENGTH_LONG).show();
					}
				}
				mShowPageText.setText(index + 1 + "/" + pages);
				// drawThread only relays the index back to the handler; the page itself is parsed
				// and queued on the main thread in case 3.
				executor.execute(new drawThread(index));
				break;
			case R.id.next:
				nextBut.startAnimation(am);
				isEnd = false;
				backBut.setEnabled(true);
				index++;
				// With pages 3, pressing next from index 1 reaches 2 and sets isFirst. Pressing
				// again clamps 3 to 2 and, since isFirst is set, opens DrawPad.
				if (index >= pages - 1)
				{
					index = pages - 1;
					if (isFirst)
					{
						Intent intent = new Intent(FriendHistoryActivity.this, DrawPad.class);
						try
						{
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setData(Uri.parse(contactJID));
						}
						catch (Exception e)
						{
						}
						startActivity(intent);
						finish();
						break;
					}
					else
					{
						isFirst = true;
						Toast.makeText(FriendHistoryActivity.this, R.string.first_page, Toast.LENGTH_LONG).show();
					}
				}
				mShowPageText.setText(index + 1 + "/" + pages);
				executor.execute(new drawThread(index));
				break;
			case R.id.camera:
				// A stored code is shown in the verification view so that it appears in the
				// screenshot; shot hides the view again in its finally block.
				code = mSettings.getInt("my_invitation_code", 0);
				if (code != 0)
				{
					verification.setVisibility(View.VISIBLE);
					verification.setText(new StringBuilder().append(code));
				}
				msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				break;
			case R.id.mclean:
				// The delete dialog is offered only once myThread has loaded at least one entry.
				if (list.size() > 0)
				{
					mcleanBut.startAnimation(am);
					showDeleteHistoryDialog(R.string.delete_history);
				}
				break;

		}
	}

	/**
	 * Runs on the executor as a plain Runnable despite extending Thread; its only job is to send
	 * message 3 carrying its page index.
	 */
	private class drawThread extends Thread
	{
		private int index;

		private drawThread(int index)
		{
			this.index = index;
		}

		public void run()
		{
			super.run();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = index;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Opens the avatar through AvatarProvider's content URI, with the id as the last path segment.
	 * A read failure is logged, and a transparent drawable is used whenever no image was decoded.
	 * An empty id skips the lookup.
	 */
	private Drawable getAvatarDrawable(String avatarID)
	{
		Drawable avatarDrawable = null;
		if (!"".equals(avatarID))
		{
			Uri avatarURI = AvatarProvider.CONTENT_URI.buildUpon().appendPath(avatarID).build();
			InputStream is = null;
			try
			{
				is = getContentResolver().openInputStream(avatarURI);
				avatarDrawable = Drawable.createFromStream(is, avatarID);
			}
			catch (Exception e)
			{
				Log.w(TAG, "Error while setting the avatar", e);
			}
			finally
			{
				try
				{
					if (is != null)
					{
						is.close();
					}
				}
				catch (Exception e)
				{
					Log.w(TAG, "Error while setting the avatar", e);
				}
			}
		}
		if (avatarDrawable == null)
		{
			avatarDrawable = this.getResources().getDrawable(R.drawable.transparent);
		}
		return avatarDrawable;
	}

	private class myThread extends Thread
	{
		private String jid;

		private myThread(String jid)
		{
			this.jid = jid;
		}

		public void run()
		{
			super.run();
			// A null or empty result leaves pages at 0 and the buttons unchanged, so the screen
			// stays blank.
			list = HistoryRecod.getInstance(FriendHistoryActivity.this).ReadFilefromSD(jid);
			if (list != null && list.size() >= 1)
			{
				backBut.setEnabled(true);
				mcleanBut.setEnabled(true);
				pages = list.size();
				// Opening starts at the last entry; for 4 entries the label reads 4/4.
				index = pages - 1;
				mShowPageText.setText(index + 1 + "/" + pages);
				drawHistory(pages - 1, list);
			}
		}
	}

	private String checkSD()
	{
		String sd = BitmapCache.getInstance().getSdPath();
		if (sd == null)
		{
			verification.setVisibility(View.GONE);
			Toast.makeText(this, R.string.disc, Toast.LENGTH_LONG).show();
			return null;
		}
		return sd;
	}

	Bitmap bitmap = null;

	/**
	 * Captures the whole window as a PNG under sd/huaba/common/screen/ and returns true when the
	 * file is written. Any error re-enables the camera button and returns false, so no share
	 * dialog opens.
	 */
	private boolean shot(String sd)
	{
		Bitmap bmp = null;
		try
		{
			View view = this.getWindow().getDecorView();
			// Lays the decor view out at full screen size before its drawing cache is read.
			view.layout(0, 0, screenWidth, screenHeight);
			view.setDrawingCacheEnabled(true);
			// Copies the drawing cache so the copy can be recycled in finally without touching the
			// view's own cache.
			bmp = Bitmap.createBitmap(view.getDrawingCache());
			File file = new File(sd + "/huaba/common/screen/");
			if (!file.exists())
			{
				file.mkdirs();
			}
			// The millisecond prefix gives each capture its own file name.
			photoName = System.currentTimeMillis() + "screen.png";
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(sd + "/huaba/common/screen/" + photoName)));
			try
			{
				// PNG is lossless, so the quality argument has no effect here.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
				bos.flush();
			}
			finally
			{
				bos.close();
			}
			return true;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
			cameraBut.setEnabled(true);
			return false;
		}
		catch (Exception e)
		{
			// Storage failures are announced by broadcast so that a receiver elsewhere can react.
			sendBroadcast(new Intent("write.sdcard.error.action"));
			Log.e(TAG, "Exception", e);
			cameraBut.setEnabled(true);
			return false;
		}
		finally
		{
			// The captured copy is freed whether or not the write succeeded; the share dialog
			// reloads the image from the saved file.
			if (bmp != null && !bmp.isRecycled())
			{
				bmp.recycle();
				bmp = null;
			}
			verification.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the save location and a preview loaded from the saved file. Confirm shares the file,
	 * and cancel or dismissal only closes; each exit re-enables the camera and recycles the
	 * preview.
	 */
	private void showShareDialog(final String sd)
	{
		shareDialog = new CommonDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View content = inflater.inflate(R.layout.share_drawpad, null);
		View btn1 = content.findViewById(R.id.confirm_button);
		View btn2 = content.findViewById(R.id.cancel_button);
		TextView positionTxt = (TextView) content.findViewById(R.id.position);
		positionTxt.setText(sd + "/huaba/common/screen/");
		final View image = content.findViewById(R.id.drawphote);
		bitmap = BitmapCache.getInstance().getShareBitmap(sd + "/huaba/common/screen/" + photoName);
		if (bitmap != null)
		{
			image.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cameraBut.setEnabled(true);
				image.setBackgroundDrawable(null);
				shareDialog.dismiss();
				File f = new File(sd + "/huaba/common/screen/" + photoName);
				// The preview is recycled only after the share call, once the image view has
				// released it above.
				PGUtil.shareImage(FriendHistoryActivity.this, f);
				if ((bitmap != null) && (!bitmap.isRecycled()))
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cameraBut.setEnabled(true);
				shareDialog.dismiss();
				image.setBackgroundDrawable(null);
				if ((bitmap != null) && (!bitmap.isRecycled()))
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
		shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				cameraBut.setEnabled(true);
				if ((bitmap != null) && (!bitmap.isRecycled()))
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
		shareDialog.setContentView(content);
		shareDialog.setCancelable(true);
		shareDialog.show();
	}

	/**
	 * Asks before deleting the history file for this contact pair; only a successful delete leaves
	 * the screen.
	 */
	private void showDeleteHistoryDialog(int resID)
	{
		deleteHistoryDialog = new CommonDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View content = inflater.inflate(R.layout.two_button_dialog, null);
		View btn1 = content.findViewById(R.id.confirm_button);
		View btn2 = content.findViewById(R.id.cancel_button);
		TextView positionTxt = (TextView) content.findViewById(R.id.delete);
		positionTxt.setText(resID);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteHistoryDialog.dismiss();
				String mJID = HistoryRecod.getInstance(FriendHistoryActivity.this).getNameFromJID();
				File files = FriendHistoryActivity.this.getFilesDir();
				// The path joins the contact's jid and the user's name, e.g. fJID "a" and mJID "b"
				// give filesDir/a_b.du.
				File fileName = new File(files.getAbsolutePath() + "/" + fJID + "_" + mJID + ".du");
				boolean isDelete = false;
				if (fileName.exists())
				{
					isDelete = fileName.delete();
				}
				// If the file is missing or the delete fails, the dialog simply closes and the
				// page stays.
				if (isDelete)
				{
					Toast.makeText(FriendHistoryActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(FriendHistoryActivity.this, DrawPad.class);
					try
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setData(Uri.parse(contactJID));
					}
					catch (Exception e)
					{
					}
					startActivity(intent);
					finish();
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteHistoryDialog.dismiss();
			}
		});
		deleteHistoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				cameraBut.setEnabled(true);
			}
		});
		deleteHistoryDialog.setContentView(content);
		deleteHistoryDialog.setCancelable(true);
		deleteHistoryDialog.show();
	}

	/**
	 * Each entry is "<type>or<strokes>t<time>". For example, "1or|5,6t0" splits into type "1",
	 * strokes "|5,6" and time 0. That shows "00:00", strips the leading bar and replays "5,6" on
	 * friendView.
	 */
	private void drawHistory(int index, ArrayList<String> list)
	{
		String item = list.get(index);
		String[] itemArray = item.split("or");
		if (itemArray[0].equals("0"))
		{
			try
			{
				String[] array = itemArray[1].split("t");
				String time = "00:00";
				// A time of 0 keeps the "00:00" label instead of formatting a timestamp.
				long date = Long.parseLong(array[1]);
				if (date != 0)
				{
					time = PGUtil.parseTime(date);
				}
				timeInfo.setVisibility(View.VISIBLE);
				timeText.setText(time);
				if (array[0] != null && !"".equals(array[0]))
				{
					int[] duArray;
					// A leading bar is dropped before the stroke numbers are parsed.
					if (array[0].startsWith("|"))
					{
						duArray = PGUtil.getIntArrayByString(array[0].substring(1, array[0].length()));
					}
					else
					{
						duArray = PGUtil.getIntArrayByString(array[0].trim());
					}
					// The cached layer is erased and the view invalidated on the worker, after any
					// earlier replay finishes, so the new page never draws over the previous one.
					final Bitmap bmp = BitmapCache.getInstance().getBitmap("frontkbm", screenWidth, screenHeight);
					executor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							if (bmp != null)
							{
								bmp.eraseColor(0x00000000);
							}
							myView.postInvalidate();
						}
					});
					// Mode 0 pairs with myView and its "frontkbm" cache layer.
					executor.execute(new DrawHistory(myView, duArray, 0));
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage().toString());
			}
		}
		else if (itemArray[0].equals("1"))
		{
			try
			{
				String[] array = itemArray[1].split("t");
				String time = "00:00";
				long date = Long.parseLong(array[1]);
				if (date != 0)
				{
					time = PGUtil.parseTime(date);
				}
				timeInfo.setVisibility(View.VISIBLE);
				timeText.setText(time);
				// With no stroke data, only the time is updated and the friend layer keeps its old
				// drawing.
				if (array[0].trim() == null || "".equals(array[0].trim()))
				{
					return;
				}
				int[] duArray;
				if (array[0].startsWith("|"))
				{
					duArray = PGUtil.getIntArrayByString(array[0].substring(1, array[0].length()));
				}
				else
				{
					duArray = PGUtil.getIntArrayByString(array[0].trim());
				}
				// The friend layer uses the "backbm" cache and replay mode 1, with the same
				// clear-then-replay ordering as the "0" branch.
				final Bitmap bm = BitmapCache.getInstance().getBitmap("backbm", screenWidth, screenHeight);
				executor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						if (bm != null)
						{
							bm.eraseColor(0x00000000);
						}
						friendView.postInvalidate();
					}
				});
				executor.execute(new DrawHistory(friendView, duArray, 1));
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage().toString());
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes this activity from the ExitApplication registry and frees a preview bitmap left
		// behind if the share dialog never closed.
		ExitApplication.getInstance().removeActivity(this);
		if (bitmap != null && !bitmap.isRecycled())
		{
			Log.e("sketcher", "cancel recycle bitmap");
			bitmap.recycle();
			bitmap = null;
		}
	}
}
