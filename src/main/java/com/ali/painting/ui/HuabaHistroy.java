/*
 * Shows one waterfall list of notes whose source is chosen by the integer type passed in the
 * launching Intent, and lets the user tick and delete entries when type is 0 or 1. onCreate reads
 * the extras, builds a ViewPager holding a single waterfall fragment with its adapter, then calls
 * requestData, which picks an HttpManager request by type and passes it the handler field for the
 * reply. The handler sends list replies to setDataAndRefreshView, which appends or replaces the
 * adapter data according to the adapter's refresh-state flag; the load listener sets that flag
 * before each request. Delete mode is tracked by isDelete: the avatar button turns it on, and back
 * or cancel turns it off.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.WaterFallAdapter;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.fragment.OpusWaterFallFragment;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Note;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.pulltorefresh.base.pageadapter.HuaBarFragmentPagerAdapter;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.view.WaterfallXListView;

import java.util.ArrayList;
import java.util.List;

public class HuabaHistroy extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Kept so the anonymous handler can pass a Context to showToast in case 8.
	 */
	private final Context mContext = this;

	private OpusWaterFallFragment<Note> noteWaterFall;

	private ViewPager opusViewPager;
	private ImageButton opus_user_avatar_image;

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	/**
	 * Read from TYPE_KEY with default 0; requestData and the title, delete and click branches all
	 * switch on it.
	 */
	private int type;
	private String currName;
	/**
	 * mJid is the logged-in account name from the settings key "account_username"; personalUrl is
	 * handed to the adapter as its avatar URL.
	 */
	private String mJid, personalUrl;
	/**
	 * Used as the author id only when type is 3; the other types request with mJid.
	 */
	private String mOtherJid;
	private View buttonLayout;
	private Button cancelDel, confirmDel;
    /**
     * True while the adapter is in check mode; onBackPressed reads it to leave that mode instead
     * of closing the screen.
     */
    private boolean isDelete = false;
	/**
	 * Both id lists are cleared and rebuilt on each confirm press; the dialog's confirm button
	 * reads sendIdList later, so nothing may clear it between those two steps.
	 */
	List<String> collectionIdList = new ArrayList<String>();
	List<String> sendIdList = new ArrayList<String>();

	Message msg;
	WaterFallAdapter<Note> noteAdapter;

	public static final String JID_KEY = "key_jid";
	public static final String TYPE_KEY = "key_type";
	public static final String NAME_KEY = "key_name";
	public static final String AVATAR_KEY = "key_avatar";

	private int newReqType = 1;
	private int classifyReqType = 1;
	private int personalReqType = 1;
	private static final String TAG = "HuabaHistroy";

	private CommonDialog sureDialog;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huaba_histroy);
		// The dialog stays up until the handler dismisses it on a list reply or on what 200 or
		// 1000.
		PGUtil.showProgressDialog(this, handler, R.string.loading_wait_toast);
		// initData must run first because type, currName and personalUrl are used to build the
		// views; initResourceFromRef must run before requestData because requestData reads
		// noteAdapter.
		initData();
		initResourceFromRef();
		// initData has just reset the shared static minNoteid to 0; it is restored from
		// "break_read" only when privilege "10001" is open. In the code here, only type 2 sends
		// minNoteid.
		if (DBAdapter.getInstance(this)
				.isPrivilegeOpened("10001"))
			HttpManager.minNoteid = HuabaApplication.mSettings.getInt(
					"break_read", 0);
		else
			HttpManager.minNoteid = 0;
		requestData();
	}

	private void initData() {
		// minNoteid is static in HttpManager, so it is reset here to keep a cursor from another
		// screen from reaching this one.
		HttpManager.minNoteid = 0;
		type = getIntent().getIntExtra(TYPE_KEY, 0);
		currName = getIntent().getStringExtra(NAME_KEY);
		mOtherJid = getIntent().getStringExtra(JID_KEY);
		personalUrl = getIntent().getStringExtra(AVATAR_KEY);
		mJid = HuabaApplication.mSettings.getString("account_username", "");
		// Registered here and removed again in onDestroy.
		ExitApplication.getInstance().addActivity(this);
	}

	private void setPersonalTitle() {

	}

	private void initResourceFromRef() {
		opus_user_avatar_image = (ImageButton) findViewById(R.id.opus_user_avatar_image);
		TextView titletv = (TextView) findViewById(R.id.note_display_tab_title);
		TextView tv = (TextView) findViewById(R.id.note_display_tab_sub_title);
		tv.setText(R.string.personal_note);
		findViewById(R.id.top_left_btn).setOnClickListener(this);

		// Type 3 shows another user's name as the title; the avatar button is visible, but onClick
		// only enters delete mode for types 0 and 1.
		if (type == 3) {
			opus_user_avatar_image.setVisibility(View.VISIBLE);
			opus_user_avatar_image.setOnClickListener(this);
			titletv.setText(currName);
		} else if (type == 0
				|| type == 1) {
			opus_user_avatar_image.setVisibility(View.VISIBLE);
			opus_user_avatar_image.setOnClickListener(this);
			tv.setVisibility(View.GONE);
			if (type == 0) {
				titletv.setText(R.string.black_collect_str);
			} else {
				titletv.setText(R.string.personal_note);
			}
			PGUtil.setTypeFace(this, "fzcyjt", titletv);
		}

		buttonLayout = findViewById(R.id.button_layout);
		cancelDel = (Button) findViewById(R.id.cancel_del_collect);
		cancelDel.setOnClickListener(this);
		confirmDel = (Button) findViewById(R.id.confirm_del_collect);
		confirmDel.setOnClickListener(this);
		opusViewPager = (ViewPager) findViewById(R.id.opus_view_pager);
		noteWaterFall = new OpusWaterFallFragment<Note>();
		mFragmentList.add(noteWaterFall);
		// The adapter is given the same type so it can draw items for this source.
		noteAdapter = new WaterFallAdapter<Note>(this, type, false, false);
		noteAdapter.setAvatarImageUrl(personalUrl);
		noteWaterFall.setAdapter(noteAdapter);
		noteWaterFall.setWaterFallCallBack(noteLoadListener);
		noteWaterFall.setWaterFallGrideItemClickListener(noteClickListener);
		opusViewPager.setAdapter(new HuaBarFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList));
		// With one fragment the limit is 1, which keeps the waterfall page alive.
		opusViewPager.setOffscreenPageLimit(mFragmentList.size());
	}

	private void setPullEnable(boolean enable) {
		noteWaterFall.setPullLoadEnable(enable);
		noteWaterFall.setPullRefreshEnable(enable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the existing items on return from NoteInfoActivity without reloading them.
		if (noteAdapter != null) {
			noteAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	OpusWaterFallFragment.OnWaterFallGrideItemClickListener<Note> noteClickListener = new OpusWaterFallFragment.OnWaterFallGrideItemClickListener<Note>() {

		@Override
		public void onItemClick(WaterfallXListView parent,
				RefreshListView.HuaBarPageType pageType, Note node) {
			// A null note is ignored; otherwise the author id, note type and note id are passed
			// under the keys "jid", "noteType" and "noteId".
			if (node != null) {
				Intent i = new Intent(HuabaHistroy.this, NoteInfoActivity.class);
				i.putExtra("jid", node.getNoteAuthorId());
				i.putExtra("noteType", node.getNoteType());
				i.putExtra("noteId", node.getNoteId());
				startActivity(i);
			}
		}
	};

	private OpusWaterFallFragment.WaterFallOnLoadListener<Note> noteLoadListener = new OpusWaterFallFragment.WaterFallOnLoadListener<Note>() {

		@Override
		public void onRefresh(HuaBaBaseAdapter<Note> adapter,
				WaterfallXListView grideView) {
			// False means the reply replaces the data. minNoteid is reset so type 2 starts again
			// from the newest notes.
			noteAdapter.setRefreshState(false);
			HttpManager.minNoteid = 0;
			requestData();
		}

		@Override
		public void onLoadMore(HuaBaBaseAdapter<Note> adapter,
				WaterfallXListView grideView) {
			// True means the reply is appended, and requestData uses the last item as the paging
			// cursor.
			noteAdapter.setRefreshState(true);
			requestData();
		}
	};

	/** 更新UI的Handler. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Several request kinds deliver note lists under different what codes, and all of them
			// share one path. 200 is a failed request, 9 a delete reply (arg1 == 1 means it
			// succeeded) and 8 a network notice.
			switch (msg.what) {
			case 19:
			case 20:
			case 27:
			case 44:
			case 46:
			case 60:
				setDataAndRefreshView(msg);
				break;
			case 200:
				// Stops whichever pull animation matches the pending request, then re-enables
				// pulling so the user can try again.
				if (noteAdapter.getIsRefreshState()) {
					noteWaterFall.stopWaterfallLoadMore();
				} else {
					noteWaterFall.stopWaterfallLoadRefresh();
				}
				setPullEnable(true);
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(HuabaHistroy.this,
						R.string.service_unavailable);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			case 9:
				if (msg.arg1 == 1) {
					// Removes checked items in place. The i-- after each removal revisits the item
					// that slid into slot i. Example: with checked items at 2 and 3, removing 2
					// moves the old 3 into slot 2, and i-- then i++ checks slot 2 again.
					for (int i = 0; i < noteAdapter.getData().size(); i++) {
						if (noteAdapter.getData().get(i).isChecked()) {
							noteAdapter.getData().remove(i);
							noteAdapter.notifyDataSetChanged();
							i--;
						}
					}
					PGUtil.showToast(HuabaHistroy.this, R.string.operate_success);
				} else {
					PGUtil.showToast(HuabaHistroy.this, R.string.operate_failed);
				}
				// While delete mode is on, this turns off check mode and hides the buttons.
				onBackPressed();
				break;
			case 8:
				PGUtil.showToast(mContext, R.string.network_success);
				break;
			default:
				break;
			}
		}
	};

	private void setDataAndRefreshView(Message msg) {
		setPullEnable(true);
		// The instanceof check guards the unchecked cast. A null or non-list obj still re-enables
		// pulling and dismisses the dialog, but leaves the data unchanged.
		if (msg.obj != null && msg.obj instanceof ArrayList) {
			ArrayList<Note> list = (ArrayList<Note>) msg.obj;
			if (noteAdapter.getIsRefreshState()) {
				noteWaterFall.stopWaterfallLoadMore();
				noteAdapter.appendDataSource(list);
			} else {
				noteWaterFall.stopWaterfallLoadRefresh();
				noteAdapter.setDataSource(list);
			}
			noteAdapter.notifyDataSetChanged();
		}
		PGUtil.dismissProgressDialog();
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
		// Clears the adapter's data when the activity is destroyed.
		if (noteAdapter != null)
			noteAdapter.clear();
		ExitApplication.getInstance().removeActivity(this);
	}

	
    @Override
	public void onBackPressed() {
		// In delete mode, back only leaves check mode; the cancel button routes here too.
		if (isDelete) {
			buttonLayout.setVisibility(View.GONE);
			isDelete = false;
			noteAdapter.setCheckMode(isDelete);
			noteAdapter.notifyDataSetChanged();
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn: {
			finish();
		}
			break;
		// Enters check mode only for types 0 and 1, and only when there is something to tick; with
		// no data it shows a toast instead.
		case R.id.opus_user_avatar_image: {
			if (type == 0
					|| type == 1) {
				if (noteAdapter.getData() == null
						|| noteAdapter.getData().isEmpty()) {
					PGUtil.showToast(this, R.string.note_content_null);
				} else {
					buttonLayout.setVisibility(View.VISIBLE);
                    isDelete = true;
                    noteAdapter.setCheckMode(isDelete);
                    noteAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case R.id.cancel_del_collect:
			onBackPressed();
			break;
		case R.id.confirm_del_collect:
			// Type 0 sends collect ids to deleteCollectList at once. Type 1 gathers note ids and
			// asks for confirmation through showSureDialog first. An empty selection shows a toast
			// for both.
			switch (type) {
			case 0:
				collectionIdList.clear();
				for (int i = 0; i < noteAdapter.getData().size(); i++) {
					if (noteAdapter.getData().get(i).isChecked())
						collectionIdList.add(""
								+ noteAdapter.getData().get(i).getCollectId());
				}
				if (!PGUtil.isListNull(collectionIdList))
					HttpManager.getInstance().deleteCollectList(handler,
							collectionIdList, mJid);
				else
					PGUtil.showToast(this, R.string.select_delete_collect);
				break;
			case 1:
				sendIdList.clear();
				for (int i = 0; i < noteAdapter.getData().size(); i++) {
					if (noteAdapter.getData().get(i).isChecked())
						sendIdList.add("" + noteAdapter.getData().get(i).getNoteId());
				}
				if (!PGUtil.isListNull(sendIdList))
					showSureDialog();
				else
					PGUtil.showToast(this, R.string.select_delete_collect);
				break;

			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on each call. Its confirm button sends sendIdList together with the
	 * stored "account_password" to deleteNoteList and passes the handler for the reply.
	 */
	private void showSureDialog() {
		sureDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		((TextView) contentView.findViewById(R.id.delete))
				.setText(R.string.delete_sure);
		Button confirm = (Button) contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		confirm.setText(R.string.not_remorseful);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpManager
						.getInstance()
						.deleteNoteList(handler, mJid,
								HuabaApplication.mSettings.getString("account_password", ""),
								sendIdList);
				sureDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
			}
		});
		sureDialog.setContentView(contentView);
		sureDialog.setCancelable(true);
		sureDialog.setCanceledOnTouchOutside(true);
		// Calls show only if the dialog is not already showing.
		if (!sureDialog.isShowing())
			sureDialog.show();
	}

	private void reqCollectList(int id) {
		HttpManager.getInstance().getCollectList(handler, id, mJid);
	}

	/**
	 * Note the argument order: the cursor comes before jid here, but getPersonalNotes takes jid
	 * first.
	 */
	private void sendReq(int noteid, String jid, int reqtype) {
		HttpManager.getInstance().getPersonalNotes(handler, jid, noteid,
				reqtype);
	}

	/**
	 * XListView load-more callback; it reuses the adapter's current refresh flag, so the call
	 * pages or reloads depending on the last listener action.
	 */
	@Override
	public void onLoadMore() {
		requestData();
	}

	/**
	 * 加载数据
	 */
	private void requestData() {
		// Any exception thrown while building a request is printed and swallowed, so no request is
		// sent and the progress dialog is not dismissed here.
		try {
			switch (type) {
			case 3:// 个人主页
			{
				// A refresh sends cursor 0; a load-more sends the last item's note id, or 0 when
				// the list is empty. Example: if the last note id is 523, the call is sendReq(523,
				// mOtherJid, 1).
				if (!noteAdapter.getIsRefreshState()) {
					sendReq(0, mOtherJid, personalReqType);
				} else {
					int noteID = 0;
					if (!PGUtil.isListNull(noteAdapter.getData())) {
						noteID = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getNoteId();
					}
					sendReq(noteID, mOtherJid, personalReqType);
				}
			}
				break;
			case 1:// 个人主页
			{
				if (!noteAdapter.getIsRefreshState()) {
					sendReq(0, mJid, personalReqType);
				} else {
					int noteID = 0;
					if (!PGUtil.isListNull(noteAdapter.getData())) {
						noteID = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getNoteId();
					}
					sendReq(noteID, mJid, personalReqType);
				}

			}
				break;
			// Type 2 ignores the refresh flag and always pages by the static minNoteid.
			case 2: {
				HttpManager.getInstance().getLatestNote(handler,
						HttpManager.minNoteid, newReqType);
			}
				break;
			case 0:// 收藏
			{
				if (!noteAdapter.getIsRefreshState()) {
					reqCollectList(0);
				} else {
					// Collections page by the last item's collectId rather than its note id.
					int colid = 0;
					if (!PGUtil.isListNull(noteAdapter.getData())) {
						colid = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getCollectId();
					}
					reqCollectList(colid);
				}
			}
				break;
			case 4: {
				if (!noteAdapter.getIsRefreshState()) {
					HttpManager
							.getInstance()
							.getAppreciationNewGood(handler, mJid, 0);
				} else {
					int noteID = 0;
					if (!PGUtil.isListNull(noteAdapter.getData())) {
						noteID = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getNoteId();
					}
					HttpManager.getInstance().getAppreciationNewGood(
							handler, mJid, noteID);
				}
			}
				break;
			case 5:{	
				if (!noteAdapter.getIsRefreshState()) {
                    HttpManager.getInstance().getGoodNote(handler,
                            0, 0);
				} else {
					// Type 5 sends both the last item's currentnum and its noteId; both are 0 on
					// refresh or when the list is empty.
					int currentnum = 0;
					int noteid = 0;
					if (!PGUtil.isListNull(noteAdapter.getData())) {
						currentnum = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getCurrentnum();
						noteid = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getNoteId();
					}
                    HttpManager.getInstance().getGoodNote(handler,
							currentnum, noteid);
				}
			}
			break;
			// Any other type is sent as a category string. Paging uses the last item's appreid and
			// num, and both are 0 on refresh.
			default:// 分类
			{
				if (!noteAdapter.getIsRefreshState()) {
					HttpManager.getInstance().getAppreciationContent(handler,
							mJid, type + "", 0, classifyReqType, 0);
				} else {
					int appid = 0;
					int num = 0;
					if (!PGUtil.isListNull(noteAdapter.getData())) {
						appid = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1)
								.getAppreid();
						num = noteAdapter.getData()
								.get(noteAdapter.getData().size() - 1).getNum();
					}
					HttpManager.getInstance().getAppreciationContent(handler,
							mJid, type + "", appid, classifyReqType, num);
				}
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
