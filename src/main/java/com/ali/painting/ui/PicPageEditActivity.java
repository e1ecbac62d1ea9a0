/*
 * Lets the user edit one page of a book: the page's ids, image address and text arrive as Intent
 * extras, are shown in an image and a text box, and a different attachment can be picked through
 * AddAttachActivity. Confirming sends the chosen note id and the encoded text through
 * HttpManager.setPageInfo, with mHandler receiving the reply. A success reply (what 25, arg1 1)
 * also re-sends the book's cover info and closes the screen. initData must run before initView,
 * because the view setup reads the title number, image address and text that initData stores.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Note;
import com.ali.painting.utils.MyImageCallback;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

public class PicPageEditActivity extends BaseActivity implements
		View.OnClickListener {
     private String jid;
     private int pageid;
     private int bookid;
     /**
      * Note id of the page as passed in; 0 means the page has no note yet, so a commit is refused
      * unless a note was picked.
      */
     private int pagenoteid = 0; 
     private int bookorder;
     private Button picAddPage;
     /**
      * Set only by onActivityResult; when non-null its note id wins over pagenoteid on commit.
      */
     private Note mNote;
     private int coverNoteid;
     private String coverBrief;
     private String pageurl;
     private String pagetext;
     private ImageView picPageImage;
     private EditText picPageEdit; 
	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.pic_page_edit);
		initData();
		initView();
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
		// Empty string when no account name has been stored.
		jid = HuabaApplication.mSettings.getString("account_username", "");
		pageid = getIntent().getIntExtra("pageid",0);
		bookid = getIntent().getIntExtra("bookid", 0);
		coverNoteid = getIntent().getIntExtra("covernoteid", 0);
		coverBrief = getIntent().getStringExtra("coverbrief");
		pageurl = getIntent().getStringExtra("pageurl");
		pagenoteid = getIntent().getIntExtra("pagenoteid", 0);
		pagetext = getIntent().getStringExtra("pagetext");
		bookorder = getIntent().getIntExtra("bookorder", 0);
	}
	
	private void initView() {
		PGUtil.updateTopBar(this, R.string.one_page_edit_title, -1, -1,
				R.drawable.create_label_sure_selector, this);
		String title = getString(R.string.one_page_edit_title);
		String toast = getString(R.string.edit_desctiption);
		// A bookorder of 0 keeps the plain title and hint; any other value, for example 3, is
		// formatted into the numbered title and uses the second hint.
		if (bookorder != 0) {
			title = getString(R.string.one_page_edit_title1,Integer.valueOf(bookorder));
			toast = getString(R.string.edit_desctiption1);
		}
		// Assumes the layout holds a ChatFragment under chat_fragment; the cast fails otherwise.
		ChatFragment cFragment = (ChatFragment) getSupportFragmentManager()
				.findFragmentById(R.id.chat_fragment);
		cFragment.setTitle(title);
		picPageImage =(ImageView) findViewById(R.id.pic_page_image);
		picPageEdit =(EditText) findViewById(R.id.pic_page_edit);
		picPageEdit.setHint(toast);
		// loadDrawable's immediate result is shown at once, and MyImageCallback is handed the same
		// view for the loader to use later.
		if (!PGUtil.isStringNull(pageurl)) {
			picPageImage
					.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(pageurl,
							new MyImageCallback(picPageImage)));
		}
		if (!PGUtil.isStringNull(pagetext)) {
			picPageEdit.setText(pagetext);
		}
		picAddPage =(Button) findViewById(R.id.pic_add_page);
		picAddPage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			// A note picked in this session takes priority, then the page's existing note; the
			// typed text is sent either way.
			if (mNote != null) {
				int pagenoteid = mNote.getNoteId();
				String pagetext = picPageEdit.getText().toString();
				HttpManager.getInstance().setPageInfo(mHandler, jid,
						pageid,pagenoteid,  PGUtil.encodeUTF8(pagetext));
			}else if (pagenoteid != 0) {
				String pagetext = picPageEdit.getText().toString();
				HttpManager.getInstance().setPageInfo(mHandler, jid,
						pageid,pagenoteid,  PGUtil.encodeUTF8(pagetext));
			}else {
				// With no picked note and a pagenoteid of 0, only a toast is shown and no request
				// is made.
				PGUtil.showToast(PicPageEditActivity.this, R.string.one_page_note_not_null);
			}
			break;
		case R.id.pic_add_page:
			Intent intent = new Intent(this, AddAttachActivity.class);
			intent.putExtra("fromedit", true);
			// Request code 0 is not checked again; onActivityResult looks only at the result code.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with data is handled; any other result leaves mNote and the image
		// unchanged.
		if (resultCode == 1 && data != null) {
			Bundle b = data.getExtras();
			if (b != null) {
				mNote = b.getParcelable("note");
				// The picked note's thumbnail replaces the page image, so the user sees what will
				// be committed.
				picPageImage.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(mNote.getNailPath(),
						new MyImageCallback(picPageImage)));
			}
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)  {
			case 25:
				if (msg.arg1 == 1) {
					PGUtil.showToast(PicPageEditActivity.this, R.string.one_page_commit_success);
					// The book is re-submitted with its cover note id, brief and the value 2
					// before the screen closes; that reply also comes back to this handler.
					HttpManager.getInstance().setBookInfo(
							mHandler, jid,bookid, coverNoteid,coverBrief,2);
					finish();
				}else {
					PGUtil.showToast(PicPageEditActivity.this, R.string.one_page_commit_failed);
				}
				break;
			// Message 200 only shows the service-unavailable toast and keeps the screen open.
			case 200:
				PGUtil.showToast(PicPageEditActivity.this, R.string.service_unavailable);
				break;
			}
		};
	};
}
