/*
 * Shows a paged list of one user's notes, identified by the "jid" intent extra, and opens a note's
 * detail screen when a row is tapped. onCreate reads the extras, builds the list and adapter,
 * shows a progress dialog and requests the first page with cursor 0. Response messages arrive on
 * the handler, which appends notes through resetList and re-arms the load-more footer. onLoadMore
 * requests the next page using the last loaded note's id as the cursor. Thumbnails load
 * asynchronously, and each ImageView's tag decides whether a delivered bitmap still belongs to
 * that row.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Note;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PersonalNoteListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = PersonalNoteListActivity.class
			.getSimpleName();

	private XListView mListView;

	private MyAdapter adapter;

	private TextView textView;

	/**
	 * Holds every page loaded so far; pages are appended and never cleared, and both the adapter
	 * and the item click listener read it.
	 */
	private ArrayList<Note> list = new ArrayList<Note>();

	private String jid;
	
	private String nickname;

	/**
	 * Set from the "draw" extra; when true, tapping a note first sends the DrawPad broadcast.
	 */
	private boolean isDrawPad = false;
	
	/**
	 * Set from the "noteread" extra; when true, tapping a note first sends the NoteReadActivity
	 * broadcast.
	 */
	private boolean isNoteRead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_notelist);
		ExitApplication.getInstance().addActivity(this);
		
		jid = getIntent().getStringExtra("jid");
		nickname = getIntent().getStringExtra("nickname");
		isDrawPad = getIntent().getBooleanExtra("draw", false);
		isNoteRead = getIntent().getBooleanExtra("noteread", false);
		// The jid is passed through PGUtil.checkJid before it is used, so the first request, the
		// click intents and the load-more requests all use the same value.
		jid = PGUtil.checkJid(jid);
		
		initResourceFromRef();
		
		// The dialog is dismissed only in the handler, on message codes 27, 200 or 1000.
		PGUtil.showProgressDialog(this, handler, R.string.loading_wait_toast);
		// Cursor 0 requests the first page; onLoadMore also sends 0 when nothing has loaded yet.
		sendReq(jid, 0);
	}
	
	private void initResourceFromRef() {
		textView = (TextView) findViewById(R.id.listempty);

		PGUtil.updateTopBar(this, -1, -1, 0, 0, null);
		// The cast requires the layout to hold a ChatFragment under R.id.chat_fragment; if the
		// fragment is missing, the setTitle call below fails.
		ChatFragment cFragment = (ChatFragment) getSupportFragmentManager()
				.findFragmentById(R.id.chat_fragment);
		cFragment.setTitle(getString(R.string.personal_note, nickname));

		adapter = new MyAdapter();
		mListView = (XListView) findViewById(R.id.note_list);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or beyond list.size() are ignored, so only rows backed by a loaded
				// note open the detail screen.
				if (!PGUtil.isListNull(list)
						&& position < list.size()) {
					if(isDrawPad){
						sendBroadcast(new Intent("com.ali.painting.ui.DrawPad"));
					}
					if(isNoteRead){
						sendBroadcast(new Intent("com.ali.painting.ui.NoteReadActivity"));
					}
					// NoteInfoActivity receives the jid plus the tapped note's type and id.
					Intent intent = new Intent(PersonalNoteListActivity.this,
							NoteInfoActivity.class);
					intent.putExtra("jid", jid);
					intent.putExtra("noteType", list.get(position).getNoteType());
					intent.putExtra(
							"noteId",
							list.get(position).getNoteId());
					startActivity(intent);
				}
			}
			
		});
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Appends rather than replaces, so the empty label is shown only when no note has loaded at
	 * all; for example, a first page of 0 notes makes it visible.
	 */
	private void resetList(ArrayList<Note> tempList) {
		list.addAll(tempList);

		if (list.size() <= 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();
		addFootView();
	}

	/**
	 * Stops the loading state, then removes and re-adds the footer with pull loading re-enabled,
	 * so the next pull can trigger onLoadMore again.
	 */
	private void addFootView() {
		mListView.stopLoadMore();
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.setPullLoadEnable(true);
		mListView.addFoot();
	}

	private void removeFootView() {
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.stopLoadMore();
	}
	
	private void sendReq(String jid, int noteid){
		// The fourth argument is always 0 here; only the cursor varies between calls.
		HttpManager.getInstance().getPersonalNotes(handler, jid, noteid, 0);
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			this.inflater = (LayoutInflater) PersonalNoteListActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return PGUtil.isListNull(list) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// When the list is null this returns the Integer 0, not a Note.
			return PGUtil.isListNull(list) ? 0 : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.huaba_histroy_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.idText = (ImageView) convertView
						.findViewById(R.id.noun);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.bill_title);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.bill_name);
				viewHolder.note_image_layout = (RelativeLayout) convertView
						.findViewById(R.id.note_image_layout);
				viewHolder.del_checkbox = (CheckBox) convertView
						.findViewById(R.id.del_checkbox);

				viewHolder.del_checkbox.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A recycled row is cleared of its old bitmap and tag, so it shows nothing stale, and
			// a late callback for the previous path fails MyCallback's tag check.
			viewHolder.idText.setImageBitmap(null);
			viewHolder.idText.setTag(null);
			// The "if_loadimage" setting defaults to true; when it is off, thumbnails stay empty.
			if (HuabaApplication.mSettings.getBoolean("if_loadimage", true)) {
				if (!PGUtil.isStringNull(list
						.get(position).getNailPath())) {
					viewHolder.idText.setTag(list.get(position).getNailPath());
					// The tag is set before MyCallback is built because the callback captures it
					// in its constructor; loadDrawable's return value is shown at once.
					viewHolder.idText
							.setImageBitmap(AsyncImageLoader
									.getInstance()
									.loadDrawable(
											list.get(
													position)
													.getNailPath(),
											new MyCallback(
													viewHolder.idText)));
				}
			}

			// Types 1 and 2 share the mood background, 3 uses art and 4 uses graffiti; any other
			// type takes the hiding branch below.
			if (1 == list.get(position)
					.getNoteType()) {
				viewHolder.note_image_layout
						.setBackgroundResource(R.drawable.note_mood_bg);
			} else if (2 == list.get(position)
					.getNoteType()) {
				viewHolder.note_image_layout
						.setBackgroundResource(R.drawable.note_mood_bg);
			} else if (3 == list.get(position)
					.getNoteType()) {
				viewHolder.note_image_layout
						.setBackgroundResource(R.drawable.note_art_bg);
			} else if (4 == list.get(position)
					.getNoteType()) {
				viewHolder.note_image_layout
						.setBackgroundResource(R.drawable.note_graffiti_bg);
			} else {
				// unknown note type: hide the row's content
				viewHolder.idText.setVisibility(View.GONE);
				viewHolder.nameText.setVisibility(View.GONE);
				viewHolder.titleText.setVisibility(View.GONE);

				// The early return leaves the views hidden, which is why the known-type path sets
				// them back to VISIBLE.
				return convertView;
			}

			// Needed because a recycled view may have been hidden by the unknown-type branch.
			viewHolder.idText.setVisibility(View.VISIBLE);
			viewHolder.titleText.setVisibility(View.VISIBLE);
			viewHolder.titleText.setText(list.get(position)
					.getNoteTitle());
			viewHolder.nameText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setText(PGUtil
					.parseTime(list.get(position)
							.getNoteCreateTime()));
			return convertView;
		}

		private class ViewHolder {
			ImageView idText;

			TextView titleText;

			TextView nameText;

			RelativeLayout note_image_layout;

			CheckBox del_checkbox;
		}
	}

	/**
	 * Captures the ImageView's tag at creation and applies a bitmap only if the view still carries
	 * an equal, non-null tag, so a row rebound to another note, or cleared, ignores late images.
	 */
	class MyCallback implements AsyncImageLoader.ImageCallBack {

		private ImageView iv;

		private Object tag;

		public MyCallback(ImageView iv) {
			this.iv = iv;
			this.tag = iv.getTag();
		}

		@Override
		public void imageLoad(Bitmap b) {
			if (b != null && !b.isRecycled() && tag != null
					&& tag.equals(iv.getTag())) {
				iv.setImageBitmap(b);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// personal notes received
			case 27:
				// A null payload still dismisses the dialog but leaves the list and footer
				// unchanged.
				if (null != msg.obj) {
					ArrayList<Note> tempList = (ArrayList<Note>) msg.obj;
					resetList(tempList);
				}

				PGUtil.dismissProgressDialog();
				break;
			// service unavailable
			case 200:
				// The footer is re-armed so the user can pull again to retry after the failure.
				addFootView();
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(PersonalNoteListActivity.this, R.string.service_unavailable);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLoadMore() {
		if (PGUtil.isListNull(list)) {
			sendReq(jid, 0);
		} else {
			// The last note's id is the cursor; for example, if the last loaded note has id 512,
			// the request is sendReq(jid, 512). resetList does not filter out duplicates.
			int noteID = list.get(list.size() - 1).getNoteId();
			sendReq(jid, noteID);
		}
	}
}
