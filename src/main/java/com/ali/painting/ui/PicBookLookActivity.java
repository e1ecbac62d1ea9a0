/*
 * Shows a picture book as horizontally swiped pages in a ScrollLayout, with the cover at index 0.
 * onCreate builds 25 empty ImageViews, then requests the book; mHandler trims or extends those
 * views to the page count and loads the first two images. ScrollLayout reports each swipe or tap
 * to handler, which updates the bottom bar and keeps only the current page and its neighbours
 * loaded. pre, curr and count are shared by both handlers and the click listener. On the cover the
 * bottom counter sends a vote, and the reply button opens comments for the page in view.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader1;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.BookBean;
import com.ali.painting.model.PageBean;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicBookLookActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private TextView book_bottom_pagenum;
	private TextView book_bottom_reply;
	private TextView book_look_brif;
	private ScrollLayout book_look_scroll;
	private String jid;
	private String vsjid;
	private int bookid;
	private BookBean bean;
	private ArrayList<PageBean> list;

	/**
	 * what carries the screen index, and arg1 tells a swipe (0) from a tap (anything else).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// pre and curr are updated for taps as well as swipes, so a tap also moves pre.
			pre = curr;
			curr = message.what;
			if (message.arg1 == 0) {// scrolled
				Log.i("TRACY", "CURSCREEN = " + curr);
				// The cover has its own bottom-bar layout (votes and brief), while content pages
				// show a page counter.
				if (curr == 0) {
					setCoverInfo();
				} else {
					setContentInfo(message.what);
				}
				// Runs 300 ms later but uses pre and curr as they were at posting time, so a quick
				// second swipe does not change which pages it touches. Example: moving from 3 to 4
				// releases page 2 and loads page 5. The "> 0" checks keep the cover (index 0) from
				// being released or reloaded here.
				final int fromPage = pre, toPage = curr;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int pre = fromPage, curr = toPage;
						if (pre < curr) {// left to right
							if (pre - 1 > 0) {
								ImageView iv = (ImageView) book_look_scroll
										.getChildAt(pre - 1);
								iv.setImageResource(R.drawable.transparent);
								AsyncImageLoader1.getInstance().releaseOne(list.get(pre - 1).getPageurl(),list.get(pre-1).getPagecomnum());
							}
							if (curr + 1 < count) {
								Bitmap bitmap = AsyncImageLoader1.getInstance()
										.loadDrawable(list.get(curr + 1).getPageurl(), list.get(curr + 1).getPagecomnum(),new MyImageCallback(curr + 1));
								ImageView iv = (ImageView) book_look_scroll
										.getChildAt(curr + 1);
								iv.setImageBitmap(bitmap);
							}
						} else if (pre > curr) {// right to left
							if (pre + 1 < count) {
								ImageView iv = (ImageView) book_look_scroll
										.getChildAt(pre + 1);
								iv.setImageResource(R.drawable.transparent);
								AsyncImageLoader1.getInstance().releaseOne(list.get(pre + 1).getPageurl(),list.get(pre+1).getPagecomnum());
							}
							if (curr - 1 > 0) {
								Bitmap bitmap = AsyncImageLoader1.getInstance()
										.loadDrawable(list.get(curr - 1).getPageurl(), list.get(curr - 1).getPagecomnum(),new MyImageCallback(curr - 1));
								ImageView iv = (ImageView) book_look_scroll
										.getChildAt(curr - 1);
								iv.setImageBitmap(bitmap);
							}
						}

					}
				}, 300);
			} else {// clicked
				// Checks the index against the list, because list is null until the book arrives
				// and ScrollLayout can report a tap before then.
				if (list != null && curr < list.size()
						&& list.get(curr) != null) {
					Intent i = new Intent(PicBookLookActivity.this,
							NoteInfoActivity.class);
					i.putExtra("noteType", 3);
					i.putExtra("noteId", list.get(curr).getPagenoteid());
					startActivity(i);
				}
			}
		};
	};
	/**
	 * Number of pages including the cover. It is set when the book arrives and bounds every
	 * neighbour load.
	 */
	private int count = 0;
	private int pre = 0;
	private int curr = 0;

	/**
	 * Receives the HttpManager replies. Every path that ends the loading state dismisses the
	 * progress dialog shown in onCreate.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:// 获取图书信息成功
				Object obj = msg.obj;
				Log.i("PicBookLookActivity", "---------->obj:" + obj);
				if (obj != null) {
					bean = (BookBean) obj;
					list = bean.getList();
					if (!PGUtil.isListNull(list)) {
						count = list.size();
						// Only the cover and the first page are loaded at first. Later pages load
						// one step ahead as the reader swipes.
						int num = count > 2 ? 2 : count;
						for (int i = 0; i < num; i++) {
							Bitmap bitmap = AsyncImageLoader1.getInstance()
									.loadDrawable(list.get(i).getPageurl(),list.get(i).getPagecomnum(),new MyImageCallback(i));
							ImageView iv = (ImageView) book_look_scroll
									.getChildAt(i);
							iv.setImageBitmap(bitmap);
						}
						// Removes the spare ImageViews, working from the end so the remaining
						// indices stay valid. Example: count 3 removes children 24 down to 3,
						// leaving 0 to 2. With more than 25 pages nothing is removed, and views for
						// the pages past the first 25 are added below.
						for (int i = 24; i >= count; i--) {
							book_look_scroll.removeViewAt(i);
						}
						for (int i = 25; i < count; i++) {
							book_look_scroll.addView(new ImageView(PicBookLookActivity.this));
						}

						setCoverInfo();
					}
				}
				// Runs even when obj is null or the page list is empty, so the spinner never stays
				// up after a reply.
				PGUtil.dismissProgressDialog();
				break;
			case 200:
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(PicBookLookActivity.this,
						R.string.service_unavailable);
				break;
			// Case 1000 only clears the progress dialog.
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			case 26:
				// A positive reply bumps the vote count locally and redraws the cover, with no
				// refetch. Any other reply is shown as the have_flowers message.
				if(msg.arg1 == 1 && bean != null){
					bean.setBookvotes(bean.getBookvotes() + 1);
					setCoverInfo();
				}else{
					PGUtil.showToast(PicBookLookActivity.this, R.string.have_flowers);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.pic_book_look);
		// The dialog is given mHandler, the same handler that dismisses it.
		PGUtil.showProgressDialog(this, mHandler, R.string.loading_wait_toast);
		initView();
		// initView must run before initData, since the reply handler removes and reads the
		// ImageViews that initView creates.
		initData();
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		ExitApplication.getInstance().addActivity(this);
		bookid = getIntent().getIntExtra("bookid", 0);
		vsjid = getIntent().getStringExtra("jid");
		jid = HuabaApplication.mSettings.getString(
				"account_username", "");
		// The 1 is the read mode; PicBookEditActivity passes 2 when editing.
		HttpManager.getInstance().getBookInfo(mHandler, jid, bookid, 1);
	}

	private void initView() {
		book_bottom_pagenum = (TextView) findViewById(R.id.book_bottom_pagenum);
		book_bottom_pagenum.setOnClickListener(this);
		book_bottom_reply = (TextView) findViewById(R.id.book_bottom_reply);
		book_bottom_reply.setOnClickListener(this);
		book_look_brif = (TextView) findViewById(R.id.book_look_brif);
		book_look_scroll = (ScrollLayout) findViewById(R.id.book_look_scroll);
		book_look_scroll.setHandler(handler);
		// 25 placeholder pages exist before the page count is known. The book reply then removes
		// or adds views to match it.
		for (int i = 0; i < 25; i++) {
			ImageView iv = new ImageView(this);
			book_look_scroll.addView(iv);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_bottom_pagenum:
			// On the cover the counter doubles as a vote button for the cover's note. On other
			// pages it is only a page counter and does nothing.
			if(curr == 0 && !PGUtil.isListNull(list)){
				int noteid = list.get(0).getPagenoteid();
				HttpManager.getInstance().actionNote(mHandler, jid, noteid, 2, "1", "", "", "", 3);
			}
			break;
		case R.id.book_bottom_reply:
			if (bean != null && !PGUtil.isListNull(list)) {
				// Comments are opened for the page in view. vsjid, the jid passed to this screen,
				// is sent as the owner together with the book author's name.
				int mNoteId = list.get(curr).getPagenoteid();
				String mNoteAuthor = bean.getAuthor();
				Intent intent = new Intent(this, NoteCommentActivity.class);
				intent.putExtra("noteId", mNoteId);
				intent.putExtra("jid", vsjid);
				intent.putExtra("nickname", mNoteAuthor);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Delivers a page image that finishes loading later into the ImageView at the index it was
	 * created for.
	 */
	class MyImageCallback implements AsyncImageLoader1.ImageCallBack {
		int position = 0;

		MyImageCallback(int pos) {
			position = pos;
		}

		@Override
		public void imageLoad(final Bitmap bitmap) {
			// A null or recycled bitmap, for example one released by a swipe away, is reported as
			// a failed load instead of being set.
			if (null != bitmap && !bitmap.isRecycled()) {
				ImageView imageView = (ImageView) book_look_scroll
						.getChildAt(position);
				imageView.setImageBitmap(bitmap);
			} else {
				PGUtil.showToast(PicBookLookActivity.this, R.string.image_load_failed);
			}
		}
	}

	/**
	 * Cover view: the counter shows the vote total with a flower icon, the reply count and brief
	 * come from page 0, and an empty brief clears the text.
	 */
	private void setCoverInfo() {
		if (bean != null && !PGUtil.isListNull(list)) {
			book_bottom_pagenum.setText("" + bean.getBookvotes());
			book_bottom_pagenum.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.flower_share), null, null);
			book_bottom_reply.setText("" + list.get(0).getPagecomnum());
			if(!PGUtil.isStringNull(list.get(0).getPagetext())){
				book_look_brif.setText(list.get(0).getPagetext());
			}else{
				book_look_brif.setText("");
			}
		}
	}

	private void setContentInfo(int pageNum) {
		if (!PGUtil.isListNull(list)) {
			if(pageNum < list.size()){
				// The cover is not counted, so for 5 entries page 2 shows page 2 of 4. The flower
				// icon is removed because voting works only on the cover.
				book_bottom_pagenum.setText(getString(R.string.page_count, pageNum, count-1));
				book_bottom_pagenum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				book_bottom_reply.setText("" + list.get(pageNum).getPagecomnum());
				if(!PGUtil.isStringNull(list.get(pageNum).getPagetext())){
					book_look_brif.setText(list.get(pageNum).getPagetext());
				}else{
					book_look_brif.setText("");
				}
			}
		}
	}

}
