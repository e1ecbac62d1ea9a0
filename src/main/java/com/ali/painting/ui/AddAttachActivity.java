/*
 * Shows a pageable list of either the user's own notes or their collected notes, and returns the
 * notes the user ticks as the activity result. Each request goes through HttpManager with this
 * activity's handler, whose replies append to allSendlist and refresh MyBaseAdapter and the list
 * footer. Load-more asks for the page after the last loaded note id or collect id. Switching
 * source or filter clears allSendlist before asking for page 0. In edit mode a single checked note
 * is returned under "note"; otherwise up to num checked notes are returned under "notes".
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Note;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.ImageViewCatch;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddAttachActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = "AddAttachActivity";
	private static final String PAGENUM = "30";
	private TextView addSelf;
	private TextView addCollect;
	private MyBaseAdapter mAdapter;
	private XListView mListView;
	/**
	 * Every loaded note for the current source; the adapter reads it directly and list positions
	 * index into it, so it is cleared before each fresh first-page request.
	 */
	private ArrayList<Note> allSendlist = new ArrayList<Note>();
	/**
	 * True lists own notes through getPersonalNotes and pages by note id; false lists collected
	 * notes through getCollectList and pages by collect id.
	 */
	private boolean isSend = true;
	/**
	 * Filled only when OK is pressed, from the checked flags in allSendlist, and cleared again if
	 * it exceeds num.
	 */
	private ArrayList<Note> selectedList = new ArrayList<Note>();
	/**
	 * Upper limit on notes returned in list mode, taken from the "num" extra and defaulting to 5.
	 */
	private int num = 5;
	private Note editNote;// 如果是从edit页面过来的，如只需记录一个选中note就可
	private boolean isFromEdit = false;
	private View add_attach_ok;
	private View add_attach_cancel;
	private ImageButton forumBack;
	/**
	 * Filter passed to getPersonalNotes, toggled between 1 and 2 by the top-right button, which
	 * also shows its matching icon.
	 */
	private int reqid = 1;
	private SharedPreferences mSettings;
	private String jid;

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		PGUtil.isLabelList = true;
		setContentView(R.layout.add_attach_layout);

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		jid = mSettings.getString("account_username", "");

		ExitApplication.getInstance().addActivity(this);
		isFromEdit = getIntent().getBooleanExtra("fromedit", false);// 是否从编辑页面过来
		num = getIntent().getIntExtra("num", 5);
		initView();
		PGUtil.showProgressDialog(AddAttachActivity.this, handler,
				R.string.loading_wait_toast);
		// First page is requested with note id 0; the handler dismisses the progress dialog when a
		// reply arrives.
		sendReq(jid, 0, reqid);
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		selectedList.clear();
		allSendlist.clear();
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

	/**
	 * The filter button only applies to own notes, so it is made invisible (4 is View.INVISIBLE)
	 * while collected notes are shown; otherwise its background follows reqid.
	 */
	private void setReqIcon() {
		if (isSend) {
			findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
			if (reqid == 1) {
				findViewById(R.id.top_right_btn)
						.setBackgroundResource(R.drawable.type_yuan);
			} else {
				findViewById(R.id.top_right_btn)
						.setBackgroundResource(R.drawable.type_quan);
			}
		} else {
			findViewById(R.id.top_right_btn).setVisibility(4);
		}
	}

	private void initView() {
		PGUtil.updateTopBar(this, R.string.add_attach_str, -1, -1, 0, this);
		setReqIcon();
		addSelf = (TextView) findViewById(R.id.add_self);
		addSelf.setOnClickListener(this);
		addCollect = (TextView) findViewById(R.id.add_collect);
		addCollect.setOnClickListener(this);
		if (isFromEdit) { // 是从编辑页面过来的
			addCollect.setVisibility(View.GONE);
		} else {
			addCollect.setVisibility(View.VISIBLE);
		}
		PGUtil.showProgressDialog(AddAttachActivity.this, handler,
				R.string.loading_wait_toast);
		mListView = (XListView) findViewById(R.id.add_attach_list);
		mAdapter = new MyBaseAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(mItemClickListener);
		addFootView();

		add_attach_cancel = findViewById(R.id.add_attach_cancel);
		add_attach_cancel.setOnClickListener(this);
		add_attach_ok = findViewById(R.id.add_attach_ok);
		add_attach_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.add_self:
			isSend = true;
			setReqIcon();
			addCollect.setBackgroundResource(R.color.transparent);
			addSelf.setBackgroundResource(R.drawable.message_list_bg2);
			allSendlist.clear();
			PGUtil.showProgressDialog(AddAttachActivity.this, handler,
					R.string.loading_wait_toast);
			sendReq(jid, 0, reqid);
			break;
		case R.id.add_collect:
			PGUtil.showProgressDialog(AddAttachActivity.this, handler,
					R.string.loading_wait_toast);
			isSend = false;
			setReqIcon();
			addSelf.setBackgroundResource(R.color.transparent);
			addCollect.setBackgroundResource(R.drawable.message_list_bg2);
			allSendlist.clear();
			reqCollectList(0);
			break;
		case R.id.add_attach_cancel:
			finish();
			break;
		case R.id.add_attach_ok:
			// With nothing loaded OK does nothing; otherwise the screen always closes, and a
			// result is set only when something is checked.
			if (allSendlist != null && allSendlist.size() > 0) {
				if (!isFromEdit) { // 不是从编辑页面过来的
					// The selection is rebuilt from checked flags on each press; e.g. with num 5
					// and 6 notes ticked, the limit toast shows, the list is emptied and the break
					// keeps the screen open so the user can untick.
					for (int i = 0; i < allSendlist.size(); i++) {
						Note note = allSendlist.get(i);
						if (note.isChecked()) {
							selectedList.add(note);
						}
					}
					if (selectedList != null && selectedList.size() > 0) {
						if (selectedList.size() > num) {
							PGUtil.showToast(this, R.string.add_attach_limited);
							selectedList.clear();
							break;
						}
						Intent result = new Intent(AddAttachActivity.this,
								ForumActivity.class);
						result.putExtra("notes", selectedList);
						AddAttachActivity.this.setResult(1, result);
					}
				} else {// 如果是从编辑页面过来的
					if (editNote != null && editNote.isChecked()) {// 一般来说是这样
						Bundle b = new Bundle();
						b.putParcelable("note", editNote);
						Intent result = new Intent(AddAttachActivity.this,
								PicPageEditActivity.class);
						result.putExtras(b);
						AddAttachActivity.this.setResult(1, result);
					}
				}
				finish();
			}
			break;
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			// Flips the filter between 1 and 2 and reloads from page 0, since pages from the other
			// filter must not mix in.
			if (reqid == 1) {
				PGUtil.showToast(this, R.string.art_opus);
				reqid = 2;
			} else {
				PGUtil.showToast(this, R.string.all_opus);
				reqid = 1;
			}
			setReqIcon();
			allSendlist.clear();
			PGUtil.showProgressDialog(AddAttachActivity.this, handler,
					R.string.loading_wait_toast);
			sendReq(jid, 0, reqid);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the replies posted by HttpManager. Cases 27 and 44 append the list in msg.obj and
	 * then post 0. Case 0 resets the footer, refreshes the adapter and dismisses the dialog. Cases
	 * 1 and 200 only reset the footer and dismiss the dialog, and 200 also shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Note> tempList = null;
			switch (msg.what) {
			case 27:
				if (msg.obj != null) {
					tempList = (ArrayList<Note>) msg.obj;
					addToAllList(tempList);
				}
				// Posted even when msg.obj is null, so the dialog is dismissed and the footer
				// reset either way.
				handler.sendEmptyMessage(0);
				break;
			case 44:
				if (msg.obj != null) {
					tempList = (ArrayList<Note>) msg.obj;
					addToAllList(tempList);
				}
				handler.sendEmptyMessage(0);
				break;
			case 0:
				addFootView();
				if (mAdapter == null) {
					mAdapter = new MyBaseAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				PGUtil.dismissProgressDialog();
				break;
			case 1:
				addFootView();
				PGUtil.dismissProgressDialog();
				break;
			case 200:
				addFootView();
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(AddAttachActivity.this,
						R.string.service_unavailable);
				break;
			case 3:
				PGUtil.showToast(AddAttachActivity.this, R.string.network_success);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			default:
				break;
			}

		};
	};

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Clicks whose position falls past the end of allSendlist are ignored, though the
			// adapter is still refreshed.
			if (allSendlist != null && allSendlist.size() > position) {
				Note note = allSendlist.get(position);
				note.setChecked(!note.isChecked());
				if (isFromEdit) {// 单选
					// Unticks the previously chosen note so at most one stays checked. Clicking
					// the same note again just toggles it off, and OK then returns nothing because
					// editNote is unchecked.
					if (editNote != null && editNote != note && editNote.isChecked()) {
						editNote.setChecked(false);
					}
					editNote = note;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Appends one page and then empties the passed list; a null page adds nothing.
	 */
	private void addToAllList(ArrayList<Note> sendList) {
		if (sendList != null) {
			allSendlist.addAll(sendList);
			sendList.clear();
		}
	}

	class MyBaseAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(AddAttachActivity.this);

		@Override
		public int getCount() {
			return allSendlist.size();
		}

		@Override
		public Object getItem(int position) {
			return allSendlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are recycled: only a new row is inflated, and its views are cached in a
			// ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_attach_item, null);

				holder = new ViewHolder();
				
				holder.attachTypeRelative = (RelativeLayout) convertView
						.findViewById(R.id.add_attach_note_bg);
				holder.attachImage = (ImageViewCatch) convertView
						.findViewById(R.id.add_attach_note_icon);
				holder.attachTitle = (TextView) convertView
						.findViewById(R.id.add_attach_note_title);
				holder.attachCheck = (CheckBox) convertView
						.findViewById(R.id.add_attach_note_radio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Note note = allSendlist.get(position);
			// 加载图片
			MyCallback callback = new MyCallback(holder.attachImage);
			// Tagging the image view with this row's callback lets a late load for a recycled row
			// be dropped, because imageLoad only draws when the tag is still the same callback.
			holder.attachImage.setTag(callback);
			// Whatever loadDrawable returns is shown at once; a bitmap delivered later arrives
			// through the callback.
			holder.attachImage.setImageBitmap(AsyncImageLoader.getInstance()
					.loadDrawable(note.getNailPath(), callback));
			holder.attachTitle.setText(note.getNoteTitle());
			// 设置是否被选中
			holder.attachCheck.setChecked(note.isChecked());
			return convertView;
		}

		class ViewHolder {
			RelativeLayout attachRelative;
			RelativeLayout attachTypeRelative;
			ImageView attachImage;
			TextView attachTitle;
			CheckBox attachCheck;
		}

		class MyCallback implements AsyncImageLoader.ImageCallBack {

			ImageView iv;

			MyCallback(ImageView iv) {
				this.iv = iv;
			}

			@Override
			public void imageLoad(Bitmap b) {
				// Draws only a live, non-recycled bitmap, and only if this callback still owns the
				// view.
				if (b != null && !b.isRecycled() && iv.getTag() == this) {
					iv.setImageBitmap(b);
				}
			}

		}
	}

	
	/**
	 * Stops any load-more in progress, then removes the footer and adds it back with pull-loading
	 * enabled, so the list can ask for another page after each reply.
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

	@Override
	public void onLoadMore() {
		// Runs the request from the handler's message loop instead of inside the list's callback.
		handler.post(new MyRunnable());
	}

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Asks for the page after the last loaded item: own notes by the last note id,
			// collected notes by the last collect id; an empty list starts from 0.
			if (isSend) {
				if (allSendlist.size() <= 0) {
					sendReq(jid, 0, reqid);
				} else {
					int noteID = allSendlist.get(
							allSendlist.size() - 1).getNoteId();
					sendReq(jid, noteID, reqid);
				}
			} else {
				if (allSendlist.size() <= 0) {
					reqCollectList(0);
				} else {
					int colid = allSendlist.get(
							allSendlist.size() - 1).getCollectId();
					reqCollectList(colid);
				}
			}
		}
	}

	private void reqCollectList(int id) {
		HttpManager.getInstance().getCollectList(handler, id, jid);
	}

	private void sendReq(String jid, int noteid, int reqid) {
		HttpManager.getInstance().getPersonalNotes(handler, jid, noteid, reqid);
	}

}
