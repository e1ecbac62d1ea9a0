/*
 * Lets the user review and reorganize the pages of one picture book, then submit the book. The
 * book id and name come from the launching Intent and the account name from the app settings. Book
 * info is requested in onStart and arrives through mHandler, which swaps in the page list that
 * MyAdapter shows. Tapping a row opens PicPageEditActivity for that page. A long press offers to
 * clear the page. The top-right button and the back prompt both go through uploadBook, which
 * checks the page order before sending the book.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.BookBean;
import com.ali.painting.model.PageBean;
import com.ali.painting.utils.MyImageCallback;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicBookEditActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	private ListView listView;
	private MyAdapter mAdapter;
	private String jid;
	private ArrayList<PageBean> list;
	private BookBean bean;
	private int bookid;
	private String bookname;
	private LayoutInflater inflater;
	/**
	 * Receives the replies of the HttpManager calls made here, keyed by msg.what, and runs on the
	 * UI thread, so it may touch the adapter directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:// 获取图书信息成功
				Object bookObj = msg.obj;
				if (bookObj != null) {
					bean = (BookBean) bookObj;
					// A reply with an empty page list still stores bean, which onBackPressed
					// reads, but it keeps the old list on screen.
					if(!PGUtil.isListNull(bean.getList())){
						list = bean.getList();
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 24:
				int result = msg.arg1;
				int bid = msg.arg2;
				// Success needs both a positive flag and an echo of this book's id. A reply for
				// another book counts as a failure.
				if(result == 1 && bid == bookid){
					PGUtil.showToast(PicBookEditActivity.this, R.string.book_edit_success);
					finish();
				}else{
					PGUtil.showToast(PicBookEditActivity.this, R.string.book_edit_failed);
				}
				break;
			case 25:
				// On success the whole book is fetched again rather than editing list in place, so
				// page order and text come from the server.
				if(msg.arg1 == 1){
					initData();
				}else{
					PGUtil.showToast(PicBookEditActivity.this, R.string.page_clear_failed);
				}
				break;
			case 200:
				PGUtil.showToast(PicBookEditActivity.this,
						R.string.service_unavailable);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.pic_book_edit);
		ExitApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		jid = HuabaApplication.mSettings.getString(
				"account_username", "");
		bookid = getIntent().getIntExtra("bookid", 0);
		bookname = getIntent().getStringExtra("bookname");
		list = new ArrayList<PageBean>();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fetch runs in onStart rather than onCreate, so coming back from PicPageEditActivity
		// shows the page edits made there.
		initData();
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

	private void initView() {
		PGUtil.updateTopBar(this, R.string.pic_book_edit, -1, -1,
				R.drawable.create_label_sure_selector, this);
		// The fragment must be declared in pic_book_edit with this id, or the cast result is null
		// and setTitle throws.
		ChatFragment cFragment = (ChatFragment) getSupportFragmentManager()
				.findFragmentById(R.id.chat_fragment);
		cFragment.setTitle(bookname);
		listView = (ListView) findViewById(R.id.book_edit_list);
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void initData() {
		// The trailing 2 is the fetch mode used for editing; PicBookLookActivity passes 1 for
		// reading.
		HttpManager.getInstance().getBookInfo(mHandler, jid, bookid, 2);
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private class ViewHolder {
			RelativeLayout note_image_layout;
			ImageView noteImage;
			TextView idText;
			TextView titleText;
		}

		public MyAdapter() {
			inflater = LayoutInflater.from(PicBookEditActivity.this);
		}

		@Override
		public int getCount() {
			// list starts empty in onCreate and is only replaced with a non-null list, so the
			// count is 0 until the first reply.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position, since pages are addressed through
			// list.get(position).
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bookedit_item, null);
				viewHolder = new ViewHolder();
				viewHolder.note_image_layout = (RelativeLayout) convertView
						.findViewById(R.id.note_image_layout);
				viewHolder.idText = (TextView) convertView
						.findViewById(R.id.noun);
				// The width is fixed at 50dp only when a row is first inflated. Recycled rows keep
				// it, so it is not repeated in the else branch.
				LayoutParams lp = viewHolder.idText.getLayoutParams();
				lp.width = PGUtil.dip2px(PicBookEditActivity.this, 50);
				viewHolder.idText.setLayoutParams(lp);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.bill_title);
				viewHolder.noteImage = (ImageView) convertView
						.findViewById(R.id.note_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Whatever bitmap loadDrawable returns at once, possibly null, is shown now. The
			// callback is given the ImageView for a later delivery.
			viewHolder.noteImage.setImageBitmap(AsyncImageLoader.getInstance()
					.loadDrawable(list.get(pos).getPageminurl(),new MyImageCallback(viewHolder.noteImage)));

			
			// Row 0 is always labelled as the cover and later rows by their index, so the first
			// content page reads 1.
			if (pos == 0) {
				viewHolder.idText.setText(R.string.cover_text);
			} else {
				viewHolder.idText.setText(""+pos);
			}
			if(!PGUtil.isStringNull(list.get(pos).getPagetext())){
				viewHolder.titleText.setText(list.get(pos).getPagetext());
			}else{
				viewHolder.titleText.setText(R.string.click_to_edit_page);
			}
			return convertView;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		showDeleteDialog(position);
		return true;
	}

	private void showDeleteDialog(final int position) {
		final CommonDialog dialog = new CommonDialog(this);
		View view = inflater.inflate(R.layout.two_button_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.delete);
		tv.setText(R.string.delete_bookpage_str);
		Button btn1 = (Button) view.findViewById(R.id.cancel_button);
		Button btn2 = (Button) view.findViewById(R.id.confirm_button);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is sent back with -1 and empty text. The reply goes to mHandler, whose
				// case 25 reloads the book on success.
				HttpManager.getInstance().setPageInfo(mHandler, jid, list.get(position).getPageid(), -1, "");
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against a tap on a position beyond the current list, such as a list that changed
		// before the tap was delivered.
		if (position < list.size()) {
			Intent i = new Intent(this, PicPageEditActivity.class);
			i.putExtra("pageid", list.get(position).getPageid());
			i.putExtra("pageurl", list.get(position).getPageminurl());
			i.putExtra("pagetext", list.get(position).getPagetext());
			i.putExtra("pagenoteid", list.get(position).getPagenoteid());
			i.putExtra("bookid", bookid);
			i.putExtra("bookorder", position);
			// The cover's note id and text go along with every page, so the page editor has the
			// cover as well as the chosen page.
			i.putExtra("covernoteid", list.get(0).getPagenoteid());
			i.putExtra("coverbrief", list.get(0).getPagetext());
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Only a book whose status is 2 asks before leaving. Before the first reply bean is null
		// and back simply finishes.
		if(bean != null && bean.getBookstatus() == 2){
			showCommitToastDialog();
		}else{
			finish();
		}
	}
	private void showCommitToastDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		View view = inflater.inflate(R.layout.two_button_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.delete);
		tv.setText(R.string.book_edit_exit);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);
		cancelBtn.setText(R.string.book_return_title);
		Button btn = (Button) view.findViewById(R.id.confirm_button);
		btn.setText(R.string.book_confirm_title);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				uploadBook();
			}
		});
		// Here "cancel" means leaving without uploading, so it also finishes the activity.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.top_right_btn:
			showSureDialog();
			break;
		default:
			break;
		}
	}

	private void showSureDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		View view = inflater.inflate(R.layout.two_button_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.delete);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);
		Button confirmBtn = (Button) view.findViewById(R.id.confirm_button);
		tv.setText(R.string.upload_book_sure);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadBook();
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Rejects the upload in three cases: no pages at all, a cover with no image, or an empty page
	 * followed later by a filled one. type stays 0 when all pages have images and becomes 1 when
	 * only trailing pages are empty; both go on to upload.
	 */
	private void uploadBook(){
		int type = 0;
		if(PGUtil.isListNull(list)){
			PGUtil.showToast(this, R.string.no_page);
		}else{
			if(PGUtil.isStringNull(list.get(0).getPageurl())){
				type = -1;
			}else{
				// Example with image urls [c, a, "", b]: i=1 leaves type at 0, i=2 sets it to 1,
				// and i=3 finds an image after a gap, sets 2 and stops. With [c, a, "", ""] the
				// loop ends at type 1 and the book is sent.
				for (int i = 1; i < list.size(); i++) {
					if(PGUtil.isStringNull(list.get(i).getPageurl())){
						type = 1;
					}else{
						if(type == 1){
							type = 2;
							break;
						}
					}
				}
			}
			if(type == -1){
				PGUtil.showToast(this, R.string.book_edit_add_cover);
			}else if(type == 2){
				PGUtil.showToast(this, R.string.book_edit_wrong);
			}else{
				// The cover's note id and text act as the book's identity and brief. The reply
				// comes back as what 24, which finishes the activity on success.
				HttpManager.getInstance().setBookInfo(mHandler, jid, bookid, list.get(0).getPagenoteid(), list.get(0).getPagetext(), 1);
			}
		}
		
	}
}
