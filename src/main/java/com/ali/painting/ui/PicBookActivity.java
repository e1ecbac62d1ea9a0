/*
 * Lists the user's picture books in a grid and lets them buy a new one. initData requests the list
 * through HttpManager with mHandler as callback, and mHandler dispatches on msg.what: 21 delivers
 * a list to append, 23 reports a purchase, 200 reports a service failure. The top-right button
 * opens a naming dialog whose confirm calls buyBook; a purchase reported with arg1 of 1 spends 500
 * points, clears the grid and requests the list again. Tapping a book opens PicBookEditActivity
 * with its id and name.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BookAdapter;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.BookBean;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicBookActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	GridView picBookGrid;
	LayoutInflater inflater;
	BookAdapter adapter;
	String jid;
	private TextView xlistview_footer_hint_textview;
	private ProgressBar xlistview_footer_progressbar;
	ArrayList<BookBean> bookList = new ArrayList<BookBean>();
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.pic_book);
		ExitApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		adapter = new BookAdapter(this, bookList, 1);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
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
		PGUtil.updateTopBar(this, R.string.pic_book_str, -1, -1, -1, this);
		picBookGrid = (GridView) findViewById(R.id.pic_book_grid);
		picBookGrid.setAdapter(adapter);
		picBookGrid.setOnItemClickListener(this);
		xlistview_footer_progressbar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		xlistview_footer_hint_textview = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	private void initData() {
		// The account name read from the app's shared settings is sent with every list and
		// purchase request.
		jid = HuabaApplication.mSettings.getString("account_username", "");
		HttpManager.getInstance().getBookList(mHandler, jid, 0, 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the end of bookList are ignored, so get() cannot throw here.
		if (position < bookList.size()) {
			int bid = bookList.get(position).getBookid();
			Intent intent = new Intent(this, PicBookEditActivity.class);
			intent.putExtra("bookid", bid);
			intent.putExtra("bookname", bookList.get(position).getBookname());
			startActivity(intent);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			showBuyBookDialog();
			break;
		}
	}

	/**
	 * Created on the main thread during field initialisation, so it uses the main looper and
	 * handleMessage may touch the adapter and views directly.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Results are appended rather than replacing the list, so any refetch must clear
			// bookList first, as a successful purchase does. A null result shows the advice dialog
			// instead.
			case 21:
				stopLoad();
				Object object = msg.obj;
				if (object != null) {
					bookList.addAll((ArrayList<BookBean>) object);
					adapter.notifyDataSetChanged();
				} else {
					showAdviceDialog();
				}
				break;
			// Only arg1 == 1 acts; any other value leaves the list and points unchanged.
			case 23:
				int wait = msg.arg1;
				if (wait == 1) {
					PGUtil.spendPoint(500);
					// Cleared only now, so a refused purchase keeps the books on screen, and the
					// reload that follows does not duplicate them.
					bookList.clear();
					adapter.notifyDataSetChanged();
					HttpManager.getInstance().getBookList(mHandler, jid, 0, 2);
				}
				break;

			case 200:
				PGUtil.showToast(PicBookActivity.this,
						R.string.service_unavailable);
				break;

			default:
				break;
			}
		}

	};

	private void showBuyBookDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle(R.string.create_book_title);

		LayoutInflater factory = LayoutInflater.from(this);
		// Reuses the nickname-edit layout, revealing its edit_toast line and swapping the hint for
		// the book-name prompt.
		final View view = factory.inflate(R.layout.edit_nickname_dialog, null);
		((TextView) view.findViewById(R.id.edit_toast))
				.setVisibility(View.VISIBLE);
		Button confirm = (Button) view.findViewById(R.id.confirm_button);
		Button cancel = (Button) view.findViewById(R.id.cancel_button);

		final EditText edit = (EditText) view.findViewById(R.id.nick_edit);
		edit.setHint(R.string.pic_book_name);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edit.getText().toString();
				// A name that PGUtil.isStringNull rejects leaves the dialog open and sends
				// nothing.
				if (!PGUtil.isStringNull(name)) {
					dialog.cancel();
					HttpManager.getInstance().buyBook(mHandler, jid, name);
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void showAdviceDialog() {
		// BadTokenException is thrown when the window is no longer valid, for instance if the list
		// reply arrives after the activity has finished; the dialog is then dropped.
		try {
			final CommonDialog dialog = new CommonDialog(this);
			View view = inflater.inflate(R.layout.one_button_dialog, null);

			TextView tv = (TextView) view.findViewById(R.id.sd_text);
			Button btn = (Button) view.findViewById(R.id.confirm_button);

			tv.setText(R.string.book_toast);
			btn.setText(R.string.i_know);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setContentView(view);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}

	}

	private void startLoad() {
		isLoading = true;
		xlistview_footer_progressbar.setVisibility(View.VISIBLE);
		xlistview_footer_hint_textview.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on every list reply, success or null, hiding the footer progress bar, showing the hint
	 * text and clearing isLoading.
	 */
	private void stopLoad() {
		isLoading = false;
		xlistview_footer_progressbar.setVisibility(View.INVISIBLE);
		xlistview_footer_hint_textview.setVisibility(View.VISIBLE);
	}

}
