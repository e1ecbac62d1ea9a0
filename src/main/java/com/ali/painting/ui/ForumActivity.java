/*
 * Shows one forum plate's post list and, once a post is chosen, that post's replies in the same
 * XListView, switching between the two modes with the isBoard/isReply flags. Requests go out
 * through HttpManager with mHandler as callback, and forum events also arrive through handleEvent
 * from the registered BFProvider callback. Both paths parse into labelList or replyList and post a
 * message to mHandler, which copies the active list into listData and refreshes MyAdapter, the
 * load-more footer and the page-number Gallery. Moderator and personal actions pass through
 * ListDialog menus and confirm dialog 0, then go to the bound service facade. onCreate registers
 * the callback and receiver and binds the service; onDestroy undoes each of these.
 */
package com.ali.painting.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.SectionBean;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.view.XListView;
import com.ali.painting.view.XListViewHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivity extends BaseActivity implements GameListener,
		View.OnClickListener {
	private static final String TAG = "ForumActivity";
	/**
	 * Explicit component intent for the chat service, filled in once by the static block below;
	 * the same intent is used for bindService in onCreate and for startService after a successful
	 * login task.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	/**
	 * Read from DBAdapter for this plateId in onCreate. It adds the manager entry to the reply
	 * menu in showGuideDialog and unlocks the moderator list in OperateItemListener case 3.
	 */
	private boolean isPrivilege = false;
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting",
				"com.ali.painting.HuaLiaoService"));
	}
	/**
	 * Sets mXmppFacade on connect and clears it on disconnect, so every facade use first checks it
	 * through ReqUtil.isFacadeNotNull.
	 */
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	/**
	 * Guards the bindService/unbindService pair so onDestroy unbinds only after a successful bind
	 * and never twice.
	 */
	private boolean mBinded;
	private IXmppFacade mXmppFacade;
	/**
	 * Page size for floor numbers and page counts. For example, replys1 = 45 gives ceil(45 / 20) =
	 * 3 pages, and row 2 on page 3 is floor 2 + 1 + 40 = 43.
	 */
	private static final int ONECOUNT = 20;
	private int plateId;
	private String plateName;
	/**
	 * Id of the post whose replies are shown. It comes from the "labelid" extra or from the tapped
	 * LabelBean, is compared with "reqid" in reply responses, and is sent with transfer requests.
	 */
	private int labelId = 0;
	/**
	 * Reply total used for the page count in reply mode; it is set from the tapped post, from a
	 * "comnum" field, or from a positive arg1 of message 35.
	 */
	private int replys1 = 1;
	/**
	 * Post total for this plate, from "comnum" or a positive arg1 of message 33; it drives the
	 * board-mode page count and the last-page check in next_btn.
	 */
	private int labelNum = 0;
	/**
	 * Page number delivered with message 35 in arg2. Any value other than -1 makes the next reply
	 * delivery replace replyList and adopt that page instead of appending.
	 */
	private int tempCurrPage = -1;
	/**
	 * One-based reply page; page 1 row 0 is treated as the post itself in the adapter, menus and
	 * confirm dialog.
	 */
	private int currPage = 1;
	/**
	 * Board-mode counterpart of tempCurrPage, taken from message 33 arg2 and used by the list
	 * overload of getLabelListDateAndRefreshView.
	 */
	private int tempCurrLabelPage = -1;
	private int currLabelPage = 1;
	private String jid;
	private SharedPreferences mSettings;
	private SectionBean sectionBean;
	/**
	 * Title of the open post: shown on the first floor and passed along when replying or
	 * transferring the post.
	 */
	private String title = "";

	/**
	 * Mode flags: every assignment in this class sets the two to opposite values. Handlers,
	 * adapters and response parsers all branch on them, so a response for the inactive mode is
	 * dropped.
	 */
	public boolean isBoard = true;
	public boolean isReply = false;
	public XListView mListView;
	public XListViewHeader mListViewHeader;
	public TextView mListEmpty, mBarTitle;
	public MyAdapter adapter;
	public ImageButton turnPlateBtn, forwardBtn, nextBtn;
	public RelativeLayout pageTurning;
	public Gallery pageNumView;
	public MyGridViewAdapter gridAdapter;
	/**
	 * Snapshot of whichever list is active, rebuilt by isHaveData. Both adapters read only this
	 * list, and MyAdapter picks its row layout from the type of its first element.
	 */
	private ArrayList<Object> listData = new ArrayList<Object>();
	/**
	 * Accumulated posts for board mode; kept while replies are shown so onBackPressed can redraw
	 * it without a new request.
	 */
	private ArrayList<LabelBean> labelList = new ArrayList<LabelBean>();
	private ArrayList<LabelReplyBean> replyList = new ArrayList<LabelReplyBean>();
	private CommonDialog mDialog;
	private PopupWindow mPlatePop;
	private LayoutInflater labelSwitchInflater;
	private SwitchAdapter sAdapter;
	public int screenW, screenH;
	private View topRightBtn;
	/**
	 * True when the last batch held a non-zero multiple of 10 items; addOrRemoveFoot uses these to
	 * show or hide the load-more footer.
	 */
	public boolean boardHaveMore = false;
	public boolean replyHaveMore = false;
	/**
	 * Set when opened straight into a post's replies; back then finishes the activity instead of
	 * returning to the post list.
	 */
	public boolean isFromOut = false;
	/**
	 * First entry of the reply list, i.e. the post itself. Its status decides the lock checks and
	 * its jid decides owner rights; it is cleared on back and set again from the next reply load.
	 */
	private LabelReplyBean currLabel;
	private ListDialog operateDialog, tramitDialog;
	/**
	 * Name of the target plate picked in the transfer dialog, shown with tranStr in the message 10
	 * toast.
	 */
	String toPlate;
	/**
	 * num is a page number, or -1 for an unpaged request; mComtime is the comtime of the last
	 * loaded post when loading more, otherwise 0. Switching to board mode first means reply
	 * responses arriving later fail the !isBoard check and are dropped.
	 */
	private void reqLabelData(int num, long mComtime) {
		isBoard = true;
		isReply = false;
		topRightBtn.setBackgroundResource(R.drawable.create_forum_selector);
		HttpManager.getInstance().getPostList(mHandler, jid, plateId, num,
				mComtime);
	}

	/**
	 * num is a total item count; MyGridViewAdapter turns it into a page count and redraws the page
	 * strip.
	 */
	private void setGridAdapter(int num) {
		pageTurning.setVisibility(View.VISIBLE);
		gridAdapter.setComnum(num);
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the 20-second timeout message 9 posted by pull-to-refresh, so a load that succeeds
	 * does not also report a refresh failure.
	 */
	private void refreshSuccess(long time) {
		mHandler.removeMessages(9);
		mListViewHeader.setRefreshText(PGUtil.formatRefreshTime(time));
		mListViewHeader.finishRefresh();
	}

	/**
	 * Rebuilds listData from the active mode's list and picks the empty text. It returns false and
	 * shows the empty view when nothing is loaded; if neither flag is set, listData keeps its
	 * previous contents.
	 */
	private boolean isHaveData() {
		if (isBoard) {
			listData.clear();
			listData.addAll(labelList);
			mListEmpty.setText(R.string.no_notice);
		} else if (isReply) {
			listData.clear();
			listData.addAll(replyList);
			mListEmpty.setText(R.string.no_msg);
		}
		if (listData == null || listData.isEmpty()) {
			mListEmpty.setVisibility(View.VISIBLE);
			return false;
		} else {
			mListEmpty.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Stops any running load-more, then removes and re-adds the footer so exactly one footer is
	 * attached and pull-up loading is enabled again.
	 */
	private void addFootView() {
		mListView.stopLoadMore();
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.setPullLoadEnable(true);
		mListView.addFoot();
	}

	/**
	 * Disables pull-up loading before removing the footer so no further load-more request fires
	 * for an exhausted list.
	 */
	private void removeFootView() {
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		mListView.stopLoadMore();
	}

	// 根据当前列表是否还有更多数据添加或移除加载更多
	private void addOrRemoveFoot() {
		if (isBoard) {
			addRemove(boardHaveMore);
		} else if (isReply) {
			addRemove(replyHaveMore);
		}
	}

	/**
	 * Footer present means another page may exist; see boardHaveMore and replyHaveMore for how
	 * that is decided.
	 */
	private void addRemove(boolean haveMore) {
		if (haveMore) {
			addFootView();
		} else {
			removeFootView();
		}
	}

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		PGUtil.isLabelList = true;
		setContentView(R.layout.forum_layout);
		plateId = getIntent().getIntExtra("plateid", 0);
		// Read before initView and any menu is built, because showGuideDialog and
		// OperateItemListener rely on it.
		isPrivilege = DBAdapter.getInstance(this).isPrivilegeOpened(plateId + "");
		plateName = getIntent().getStringExtra("plateName");
		// Makes handleEvent receive forum events; unregistered in onDestroy so a finished activity
		// gets no callbacks.
		BFProviderFactory.createBFProvider().registerCallback(this);
		ExitApplication.getInstance().addActivity(this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		jid = mSettings.getString("account_username", "");
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		filter.addAction("HuaLiaoConnectionReconnect");
		// The receiver reacts to the status-change and reconnect actions and is unregistered in
		// onDestroy.
		registerReceiver(myReceiver, filter);
		labelId = getIntent().getIntExtra("labelid", 0);
		isFromOut = getIntent().getBooleanExtra("isfromout", false);
		// Reply mode is chosen before initView, so the top-right button starts with the reply
		// drawable and initData asks for replies.
		if (isFromOut) {
			isBoard = false;
			isReply = true;
		}
		title = getIntent().getStringExtra("labeltitle");
		// initView must run before initData: the request methods set topRightBtn's background, and
		// the responses need mListView, mListViewHeader and the adapters.
		initView();
		initData();
		// The facade arrives asynchronously in onServiceConnected, so early requests may find it
		// null and show the service-unavailable toast.
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mServConn,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Fills plateName from PGUtil.allList by matching plateId when the intent supplied no name.
	 * With id 0, an empty list or no match, plateName is left as it was.
	 */
	void queryName() {
		if (plateId != 0 && PGUtil.allList != null && PGUtil.allList.size() > 0) {
			for (int i = 0; i < PGUtil.allList.size(); i++) {
				if (PGUtil.allList.get(i).getId() == plateId) {
					plateName = PGUtil.allList.get(i).getName();
					break;
				}
			}
		}
	}

	/**
	 * activity启动成功
	 */
	@Override
	protected void onStart() {
		Log.i(TAG, "-------onStart---------");
		super.onStart();
	}

	private void initView() {
		PGUtil.updateTopBar(this, R.string.high_player, -1, -1, -1, this);
		mListEmpty = (TextView) findViewById(R.id.listempty);
		turnPlateBtn = (ImageButton) findViewById(R.id.turn_plate_btn);
		turnPlateBtn.setOnClickListener(this);
		pageTurning = (RelativeLayout) findViewById(R.id.page_turning);
		forwardBtn = (ImageButton) findViewById(R.id.forword_btn);
		forwardBtn.setOnClickListener(this);
		nextBtn = (ImageButton) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		topRightBtn = findViewById(R.id.top_right_btn);
		if (isReply) {
			topRightBtn.setBackgroundResource(R.drawable.forum_reply_selector);
		} else {
			topRightBtn.setBackgroundResource(R.drawable.create_forum_selector);
		}
		pageNumView = (Gallery) findViewById(R.id.page_num);
		gridAdapter = new MyGridViewAdapter();
		pageNumView.setAdapter(gridAdapter);
		// Gallery positions are zero-based and pages are one-based, so position 0 is page 1.
		pageNumView.setSelection(0);
		pageNumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/***
			 * 请求列表数据
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isBoard) {
					reqLabelData(position + 1, 0);
				} else if (isReply) {
					reqReplyCount(position + 1, 0);
				}
			}
		});

		mListView = (XListView) findViewById(R.id.content_list);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// Board load-more passes page -1 plus the comtime of the last loaded post, or 0
				// when nothing is loaded yet.
				if (isBoard) {
					long comtime = 0;
					if (labelList != null && !labelList.isEmpty()) {
						comtime = labelList.get(labelList.size() - 1)
								.getComtime();
					}
					reqLabelData(-1, comtime);
				} else if (isReply) {
					// Reply load-more passes the id of the last loaded reply. isLoadMore makes the
					// response keep the scroll position (listTop 1) instead of jumping to the top.
					int lastId = 0;
					if (replyList != null && !replyList.isEmpty()) {
						lastId = replyList.get(replyList.size()-1).getReplyId();
					}
					isLoadMore = true;
					reqReplyCount(-1, lastId);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/***
			 * 点击进入回帖板块
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In board mode row 0 is the plate header (getCount adds one), so row n maps to
				// listData[n - 1]; the instanceof check skips taps while listData still holds
				// replies.
				if (isBoard) {
					if (listData != null && !listData.isEmpty()) {
						if (listData.get(0) instanceof LabelBean) {
							// Tapping the header opens the admin dialog for the loaded
							// sectionBean.
							if (position == 0) {
								ListDialog ld = new ListDialog(ForumActivity.this);
								ld.setAdminParam(sectionBean);
							} else if (position - 1 < listData.size()) {
								LabelBean bean = (LabelBean) listData
										.get(position - 1);
								// Records the post's id, reply count and title before requesting
								// reply page 1. clickPos saves the first visible row so
								// onBackPressed can restore it through message 0 with arg1 -1.
								labelId = bean.getId();
								replys1 = bean.getReplys();
								title = bean.getLabelName();
								isLoadMore = false;
								clickPos = mListView.getFirstVisiblePosition();
								PGUtil.showProgressDialog(ForumActivity.this,
										mHandler, R.string.loading_wait_toast);
								reqReplyCount(1, 0);
							}
						}
					}
				} else if (isReply) {
					// Reply mode has no header row, so positions index listData directly.
					if (listData != null && !listData.isEmpty()
							&& position < listData.size()) {
						if (listData.get(0) instanceof LabelReplyBean) {
							showGuideDialog(position);
						}
					}
				}
			}
		});
		mListViewHeader = (XListViewHeader) findViewById(R.id.pull_down_refresh);
		mListViewHeader
				.setRefreshListener(new XListViewHeader.RefreshListener() {
					@Override
					public void onRefresh(XListViewHeader view) {
						// Timeout: if no refreshSuccess cancels it within 20 seconds, message 9
						// closes the header and shows the refresh-failed toast.
						mHandler.sendEmptyMessageDelayed(9, 20 * 1000);
						if (isBoard) {
							// Refresh reloads the page currently shown rather than the first page.
							reqLabelData(currLabelPage, 0);
						} else if (isReply) {
							reqReplyCount(currPage, 0);
						}
					}
				});
		// The popup width uses screenW, which onCreate reads before calling initView.
		initPlatePopWindow();
		mBarTitle = (TextView) findViewById(R.id.top_title);
		if (plateName == null || plateName.length() == 0) {
			queryName();
		}
		mBarTitle.setText(plateName);
	}

	/**
	 * Shows the progress dialog, asks for the plate info that fills the header, then requests the
	 * first post list or reply list depending on isFromOut.
	 */
	private void initData() {
		PGUtil.showProgressDialog(this, mHandler, R.string.loading_wait_toast);
		HttpManager.getInstance().getPlateInfo(mHandler, plateId);
		if (isFromOut) {
			reqReplyCount(-1, 0);
		} else {
			reqLabelData(-1, 0);
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * An AsyncTask runs at most once, so stopTask nulls this field to let the next startTask
	 * create a fresh task.
	 */
	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;

	/**
	 * Creates the task if needed and starts it only while it is still PENDING and the facade
	 * exists; a task that is already running or finished is left alone.
	 */
	public void startTask() {
		if (mTask == null) {
			mTask = new MyTask();
		}
		if (mTask.getStatus() == AsyncTask.Status.PENDING
				&& ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)) {
			mTask = mTask.execute(mXmppFacade);
		}
	}

	/**
	 * Cancels an unfinished task and always drops the reference; called from onStop and from
	 * MyTask.onPostExecute.
	 */
	public void stopTask() {
		Log.i(TAG, "stopTask-------mTask:" + mTask);
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			Log.i(TAG, "----------start mTask.cancel-----------");
			mTask.cancel(true);
		}
		mTask = null;
	}

	/**
	 * num is a page number, or -1 for an unpaged request; maxqid is the last loaded reply id when
	 * loading more, otherwise 0. Switching to reply mode first makes late post-list responses fail
	 * the !isReply check.
	 */
	private void reqReplyCount(int num, int maxqid) {
		isBoard = false;
		isReply = true;
		topRightBtn.setBackgroundResource(R.drawable.forum_reply_selector);
		HttpManager.getInstance().getReplyList(mHandler, jid, plateId, labelId,
				num, maxqid);
	}

	/**
	 * Returns two parallel rows, drawables then string ids, in the order that showToastDialog's
	 * viewid cases expect. The post (page 1, row 0) gets seven moderator entries whose first three
	 * flip when status contains "1", "2" or "3": status "13" yields label_no_top, label_best,
	 * label_no_lock. Any other row gets delete-reply and reward.
	 */
	private int[][] getOperateList(int position, String status) {
		int top = R.string.label_top;
		int best = R.string.label_best;
		int lock = R.string.label_lock;
		int[][] list = {};
		if (currPage == 1 && position == 0) {// 帖子
			if (!PGUtil.isStringNull(status)) {
				if (status.contains("1")) {
					top = R.string.label_no_top;
				}
				if (status.contains("2")) {
					best = R.string.label_no_best;
				}
				if (status.contains("3")) {
					lock = R.string.label_no_lock;
				}
			}

			list = new int[][] {
					{ R.drawable.transparent, R.drawable.transparent,
							R.drawable.transparent, R.drawable.transparent,
							R.drawable.transparent, R.drawable.transparent,
							R.drawable.transparent },
					{ top, best, lock, R.string.label_del,
							R.string.admin_transfer, R.string.admin_recommend,
							R.string.admin_reward } };
		} else {// 回复
			list = new int[][] {
					{ R.drawable.transparent, R.drawable.transparent },
					{ R.string.label_del_reply, R.string.admin_reward } };
		}

		return list;
	}

	private void dismissOperateDialog() {
		if (operateDialog != null && operateDialog.isShowing()) {
			operateDialog.dismiss();
		}
	}

	/**
	 * Builds the tap menu for a reply row: reply, copy, user info, plus a fourth entry when the
	 * user wrote the post, wrote this reply or has privilege. The fourth entry is manager
	 * operations when privileged and personal operations otherwise; row 0 is labelled as replying
	 * to the post. Indexes map to OperateItemListener cases.
	 */
	private void showGuideDialog(int position) {
		operateDialog = new ListDialog(this);
		int forum = R.string.reply_comment;
		int priOrPerDrawable = R.drawable.personal_operate;
		int priOrPerString = R.string.personal_operate;
		if (position == 0) {
			forum = R.string.forum_reply;
		}
		int[][] list;
		if (isPrivilege) {
			priOrPerDrawable = R.drawable.manager_operate;
			priOrPerString = R.string.manager_operate;
		}
		if ((currLabel != null && PGUtil.checkJid(jid).equals(currLabel.getReplyJid()))
				|| PGUtil.checkJid(jid).equals(((LabelReplyBean) listData.get(position)).getReplyJid())
				|| isPrivilege) {
			list = new int[][] {
					{ R.drawable.reply_comment, R.drawable.copy_reply_content,
							R.drawable.user_info, priOrPerDrawable },
					{ forum, R.string.copy_reply_content, R.string.user_info,
							priOrPerString } };
		} else {
			list = new int[][] {
					{ R.drawable.reply_comment, R.drawable.copy_reply_content,
							R.drawable.user_info },
					{ forum, R.string.copy_reply_content, R.string.user_info } };
		}
		operateDialog.setOperate(list, new OperateItemListener(position));
	}

	/* 创建Dialog */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		// Dialog 0 is built from the bundle of each showDialog call; both of its buttons call
		// removeDialog(0), so the cached instance is discarded and the next showDialog builds a
		// fresh one with the new bundle.
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = showToastDialog(bundle);
			break;
		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		return dialog;
	}

	/**
	 * Confirmation step for a chosen operation. On confirm it reads the bundle packed by
	 * AdminOperateItemListener and dispatches on viewid (the menu index) and position (page 1, row
	 * 0 being the post).
	 */
	private Dialog showToastDialog(final Bundle bundle) {
		CommonDialog mConfirmClearDialog = new CommonDialog(this);
		mConfirmClearDialog.setTitle(R.string.toast_str);// 二次确认框
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		((TextView) contentView.findViewById(R.id.delete))
				.setText(R.string.sure_to_operate);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(0);
				// operate becomes 1 when status already has the relevant flag, so the request
				// clears it instead of setting it. For example, status "12" with viewid 0 on the
				// post sends subtype 7, operate 1, action "1".
				int operate = 0;
				String status = bundle.getString("status");
				boolean isManager = bundle.getBoolean("ismanager");
				boolean isdelreply = bundle.getBoolean("isdelreply");
				int labelid = bundle.getInt("labelid", 0);
				int viewid = bundle.getInt("viewid", 0);
				int position = bundle.getInt("position", 0);
				// Subtype 7 is sent for the manager menu and 8 for the personal menu. Index 0 is
				// the top toggle or delete-reply for managers, and delete for personal users.
				switch (viewid) {
				case 0:// 置顶或者删除
					if (currPage == 1 && position == 0) {// 帖子
						if (isManager) {
							if (!PGUtil.isStringNull(status) && status.contains("1")) {
								operate = 1;
							}
							reqManagerOperate(7, labelid, operate, "1");
						} else {
							reqManagerOperate(8, labelid, 0, "7");
						}
					} else {// 回复
						// For a reply, a manager sends action "5". A personal delete sends "8"
						// when isdelreply is true (the user did not write the post) and "9" when
						// the user wrote the post.
						if (isManager) {
							reqManagerOperate(7, labelid, 0, "5");
						} else if (isdelreply) {
							reqManagerOperate(8, labelid, 0, "8");
						} else {
							reqManagerOperate(8, labelid, 0, "9");
						}
					}
					break;
				// On the post index 1 toggles the second status flag; in the reply menus index 1
				// is the reward entry.
				case 1:// 加精或者赏金帖
					if (currPage == 1 && position == 0) {// 帖子
						if (!PGUtil.isStringNull(status) && status.contains("2")) {
							operate = 1;
						}
						reqManagerOperate(7, labelid, operate, "2");
					} else {// 回复
						startReward(bundle);
					}
					break;
				case 2:// 锁定
					if (!PGUtil.isStringNull(status) && status.contains("3")) {
						operate = 1;
					}
					reqManagerOperate(7, labelid, operate, "3");
					break;
				case 3:// 删除
						reqManagerOperate(7, labelid, 0, "4");
					break;
				// Builds the destination list from every stored section. It removes the current
				// plate and, unless privilege "10001" is open, the section with id 10001; i--
				// keeps the loop on the element that slid into the removed slot.
				case 4:// 转移
					tramitDialog = new ListDialog(ForumActivity.this);
					List<SectionBean> allList = new ArrayList<SectionBean>();
					DBAdapter.getInstance(
							ForumActivity.this).querySection(null,
							allList);
					if (!PGUtil.isListNull(allList)) {
						boolean isPri = DBAdapter.getInstance(ForumActivity.this).isPrivilegeOpened("10001");
						for (int i = 0; i < allList.size(); i++) {
							if (!isPri && allList.get(i).getId() == 10001) {
								allList.remove(i);
								i--;
								continue;
							}
							if (allList.get(i).getId() == plateId) {
								allList.remove(i);
								i--;
							}
						}
					}
					// The listener keeps the filtered list so a tapped index maps to the same
					// section that was shown.
					tramitDialog.setTransferListList(allList,
							new TransferItemListener(allList));
					break;
				case 5:// 推荐
					reqManagerOperate(7, labelid, 0, "a");
					break;
				case 6:// 打赏
					startReward(bundle);
					break;
				default:
					break;
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(0);
			}
		});

		mConfirmClearDialog.setContentView(contentView);
		mConfirmClearDialog.setCanceledOnTouchOutside(true);
		mConfirmClearDialog.setCancelable(true);

		return mConfirmClearDialog;
	}
	private void dismissTramitDialog() {
		if (tramitDialog != null && tramitDialog.isShowing()) {
			tramitDialog.dismiss();
		}
	}
	/**
	 * Passes the author jid of the chosen reply, taken from the bundle, to RewardActivity.
	 */
	private void startReward(Bundle bundle) {
		Intent i = new Intent(this, RewardActivity.class);
		i.putExtra("jid", bundle.getString("jid"));
		i.putExtra("plateId", plateId);
		startActivity(i);
	}

	/**
	 * Sends the operation through the bound service's game adapter and shows a toast when the
	 * facade or adapter is missing or the remote call fails. The result comes back as subtype 7 or
	 * 8 in handleEvent and is shown by message 8.
	 */
	private void reqManagerOperate(int subtype, int labelid, int operate,
			String actiontype) {
		try {
			if (!ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)
					|| mXmppFacade.getGameAdapter() == null) {
				PGUtil.showToast(this, R.string.service_unavailable);
			} else {
				mXmppFacade.getGameAdapter().reqManagerOperate(subtype,
						labelid, operate, actiontype);
			}
		} catch (RemoteException e) {
			PGUtil.showToast(this, R.string.service_unavailable);
			e.printStackTrace();
		}
	}

	/**
	 * Shows the reply's attachments in the row's GridView, or hides the grid when there are none.
	 */
	private void setAttach(final LabelReplyBean replyBean, MyAdapter.ViewHolder holder) {
		if (replyBean.getReplyAttachList() != null
				&& !replyBean.getReplyAttachList().isEmpty()) {
			holder.forumAttachs.setVisibility(View.VISIBLE);
			// Keeps the attachment grid from taking focus away from the list row.
			holder.forumAttachs.setFocusable(false);
			holder.forumAttachs.setAdapter(new AttachAdapter(this, replyBean
					.getReplyAttachList(), true));
			holder.forumAttachs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Items of type 12 open HuabaPictureActivity with their path, and only when a
					// path was stored; every other type opens NoteInfoActivity with the note id
					// and type.
					if (((Adapter) parent.getAdapter()).getItem(position) instanceof Note) {
						int type = ((Note) ((Adapter) parent.getAdapter())
								.getItem(position)).getNoteType();
						Log.e(TAG, "ItemClick type==" + type);
						// 照片单击查看
						if (type == 12) {
							String path = ((Note) ((Adapter) parent.getAdapter())
									.getItem(position)).getNotePath();
							Log.d(TAG, "ItemClick path==" + path);
							if (path != null) {
								Intent intent = new Intent(
										ForumActivity.this,
										HuabaPictureActivity.class);
								intent.putExtra("path", path);
								startActivity(intent);
							}
						}
						// 非照片单击查看
						else {
							Intent intent = new Intent(ForumActivity.this,
									NoteInfoActivity.class);
							intent.putExtra("noteId", ((Note) ((Adapter) parent
									.getAdapter()).getItem(position))
									.getNoteId());
							intent.putExtra("noteType", type);
							startActivity(intent);
						}
					}
				}
			});
		} else {
			holder.forumAttachs.setVisibility(View.GONE);
		}
	}

	/**
	 * activity停止运行
	 */
	@Override
	protected void onStop() {
		// Cancels a pending or running login task so it does not finish after the activity has
		// stopped.
		super.onStop();
		stopTask();
	}

	/**
	 * activity销毁
	 */
	@Override
	protected void onDestroy() {
		// Reverses each registration made in onCreate. The facade is dropped because unbinding
		// produces no onServiceDisconnected call.
		super.onDestroy();
		PGUtil.isLabelList = true;
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		ExitApplication.getInstance().removeActivity(this);
		unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		mXmppFacade = null;
	}

	/**
	 * 重写回退实现
	 */
	@Override
	public void onBackPressed() {
		// In board mode back finishes. In reply mode it clears the reply state; opened from
		// outside it finishes, otherwise it returns to board mode and posts message 0 with arg1 -1
		// to redraw the cached labelList at clickPos without a new request.
		if (isBoard) {
			finish();
		} else if (isReply) {
			currPage = 1;
			replyList.clear();
			currLabel = null;
			if (isFromOut) {
				finish();
			} else {
				isReply = false;
				isBoard = true;
				topRightBtn
						.setBackgroundResource(R.drawable.create_forum_selector);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Needs at least 5 points stored under "my_points"; a missing value counts as 0.
	 */
	private boolean isPointsEnough() {
		return mSettings.getInt("my_points", 0) >= 5;
	}

	/**
	 * 显示当前积分并确认创建帖子的弹框
	 */
	private void showAlertDialog(int resId) {
		// Shows the stored points with the given message. The confirm and cancel buttons are
		// routed to this activity's onClick cases confirm_button and cancel_button.
		int points = mSettings.getInt("my_points", 0);
		String privilegeText = "您现在有" + points + "积分,"
				+ getString(resId);
		mDialog = new CommonDialog(this);
		mDialog.setTitle(R.string.toast_str);// 二次确认框
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.privilege_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		confirm.setOnClickListener(this);
		View cancel = contentView.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(this);
		TextView text = (TextView) contentView.findViewById(R.id.privilege);
		text.setText(privilegeText);
		TextView tipsView = (TextView) contentView.findViewById(R.id.privilege_tips);
		tipsView.setVisibility(View.INVISIBLE);
		mDialog.setContentView(contentView);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	private void startCreateLabelActivity() {
		Intent intent = new Intent(ForumActivity.this,
				SelectingSortActivity.class);
		intent.putExtra("plateid", plateId);
		startActivity(intent);
	}

	/**
	 * 单击监听
	 */
	@Override
	public void onClick(View v) {
		// Single click handler for the top bar, the create dialog buttons, avatar and author taps
		// in reply rows, the plate switcher and the page arrows.
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.top_right_btn:
			if (isBoard) {
				createNewLabel();
			} else if (isReply) {
				String status = null;
				if (currLabel != null) {
					status = currLabel.getReplyStatus();
				}
				// A status containing "3" on the post blocks replying and shows the locked toast;
				// without currLabel the status is null and replying is allowed.
				if (!PGUtil.isStringNull(status) && status.contains("3")) {
					PGUtil.showToast(this, R.string.label_is_locked);
				}else {
					replyLabel();
				}
			}
			break;
		case R.id.cancel_button:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			break;
		case R.id.confirm_button:
			// Plates other than 10001 and 20001 go straight to post creation; those two also
			// require privilege "102". The dialog is dismissed in every case.
			if (plateId != 10001 && plateId != 20001) {
				startCreateLabelActivity();
			} else if (DBAdapter.getInstance(this)
					.isPrivilegeOpened("102")) {
				startCreateLabelActivity();
			} else {
				PGUtil.showToast(this, R.string.privilege_no);
			}
			mDialog.dismiss();
			break;
		case R.id.forum_personal_photo:
		case R.id.forum_author://进入个人信息界面
			if (v.getTag() != null) {
				// getView sets the row position as the tag; the bounds check drops taps on rows
				// that are no longer in listData.
				int pos = Integer.parseInt(v.getTag().toString());
				if (pos < listData.size()) {
					Intent personalInfoIntent = new Intent(ForumActivity.this,
							PersonalPageActivity.class);
					personalInfoIntent.putExtra("jid", ((LabelReplyBean) listData.get(pos)).getReplyJid());
					personalInfoIntent.putExtra("addfriend", true);
					startActivity(personalInfoIntent);
				}
			}
			break;
		case R.id.turn_plate_btn:
			showPlatePopWindow();
			break;
		case R.id.forword_btn:
			if (isBoard) {
				// Previous page: refuses at page 1 with a toast and keeps the Gallery selection on
				// the current page (page minus one as a zero-based index).
				if (currLabelPage > 1) {
					currLabelPage--;
					reqLabelData(currLabelPage, 0);
				} else {
					PGUtil.showToast(this, R.string.label_is_first);
				}
				pageNumView.setSelection(currLabelPage - 1);
			} else if (isReply) {
				if (currPage > 1) {
					currPage--;
					reqReplyCount(currPage, 0);
				} else {
					PGUtil.showToast(this, R.string.label_is_first);
				}
				pageNumView.setSelection(currPage - 1);
			}
			break;
		case R.id.next_btn:
			if (isBoard) {
				// Next page is allowed while below ceil(total / 20). For example, labelNum 41
				// gives 3 pages, so pages 1 and 2 can advance. The selection index equals the old
				// page number, which is the zero-based index of the next page.
				if (currLabelPage < (int)Math.ceil(labelNum * 1.0 / 20)) {
					pageNumView.setSelection(currLabelPage);
					currLabelPage++;
					reqLabelData(currLabelPage, 0);
				} else {
					PGUtil.showToast(this, R.string.label_is_last);
				}
			} else if (isReply) {
				if (currPage < (int)Math.ceil(replys1 * 1.0 / 20)) {
					pageNumView.setSelection(currPage);
					currPage++;
					reqReplyCount(currPage, 0);
				} else {
					PGUtil.showToast(this, R.string.label_is_last);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Replies to the post itself: the target is the first entry's author and id; nothing happens
	 * before currLabel is set.
	 */
	private void replyLabel() {
		if (currLabel != null) {
			Intent intent = new Intent(ForumActivity.this, SelectingSortActivity.class);
			intent.putExtra("jid", currLabel.getReplyJid());
			intent.putExtra("isNoteComment", true);
			intent.putExtra("isReply", true);
			intent.putExtra("labeltitle", title);
			intent.putExtra("nickname", currLabel.getReplyNickName());
			intent.putExtra("labelId", currLabel.getReplyId());
			startActivity(intent);
		}
	}
	@Override
	public void handleEvent(GameResponse gResponse) {
		// Only forum events are handled. Subtypes 3 and 10 carry post lists, 4 and 9 replies, 6 a
		// reply result, 7 and 8 operation results, and 14 a move result; each case passes its
		// result to the UI through mHandler messages.
		if(JsonContentMgr.BUSI_TYPE_FORUM == gResponse.event){
			int subType = -1;
			try {
				JSONObject jsonObj = gResponse.jsonContent;
				subType = jsonObj.getInt("subtype");
				switch (subType) {
				case 3:// 帖子列表
				case 10:
					getLabelListDateAndRefreshView(jsonObj, subType);
					break;
				case 4:// 回复
				case 9:
					getDataAndRefreshView(jsonObj, subType);
					break;
				case 6: {
					// The reply result toast appears only while replies are shown.
					if (!isBoard) {
						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = jsonObj.getInt("result");
						mHandler.sendMessage(msg);
					}
				}
					break;
				case 7:
				case 8: {
					Message operateMsg = Message.obtain();
					operateMsg.what = 8;
					operateMsg.arg1 = jsonObj.getInt("result");
					mHandler.sendMessage(operateMsg);
				}
					break;
				case 14: {
					Message removeMsg = Message.obtain();
					removeMsg.what = 10;
					removeMsg.arg1 = jsonObj.getInt("result");
					// tranStr is stored before the message is sent, so message 10's toast can
					// include the moved post's headline.
					tranStr = jsonObj.getString("headline");
					mHandler.sendMessage(removeMsg);
				}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// Malformed reply data returns to board mode. Message 7 shows the data-wrong toast
				// and then posts message 0, which redraws the cached post list.
				if (4 == subType
						|| 9 == subType) {
					isBoard = true;
					isReply = false;
					topRightBtn.setBackgroundResource(R.drawable.create_forum_selector);
					mHandler.sendEmptyMessage(7);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getLabelListDateAndRefreshView(JSONObject jsonObj, int subtype)
			throws JSONException {
		// Ignored in reply mode or when reqid names another plate. Subtype 10 is a page jump: it
		// clears the list, adopts page "num" and uses listTop 0. Subtype 3 appends and keeps the
		// position. A missing required field throws a JSONException that handleEvent catches.
		if (!isReply && jsonObj.getInt("reqid") == plateId) {
			int listTop = 1;
			if (jsonObj.has("comnum")) {
				labelNum = jsonObj.getInt("comnum");
			}
			if (10 == subtype) {
				listTop = 0;
				labelList.clear();
				if (jsonObj.has("num")) {
					currLabelPage = jsonObj.getInt("num");
				}
			}
			JSONArray array = jsonObj.getJSONArray("relist");
			if (array != null) {
				ArrayList<LabelBean> tempList = new ArrayList<LabelBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject contentObj = array.getJSONObject(i);
					if (contentObj != null) {
						LabelBean bean = new LabelBean();
						bean.setId(contentObj.getInt("id"));
						bean.setLabelName(contentObj.getString("name"));
						bean.setJid(contentObj.getString("jid"));
						bean.setNickName(contentObj
								.getString("nickname"));
						bean.setPv(contentObj.getInt("pv"));
						bean.setReplys(contentObj.getInt("replys"));
						bean.setComtime(contentObj.getLong("comtime"));
						bean.setStatus(contentObj.getString("status"));
						tempList.add(bean);
					}
				}
				labelList.addAll(tempList);
				// More pages are assumed only for a non-empty batch whose size is a multiple of
				// 10: 20 items give true, 7 or 0 give false.
				if (array.length() > 0 && array.length() % 10 == 0) {
					boardHaveMore = true;
				} else {
					boardHaveMore = false;
				}
			}
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = listTop;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Variant for lists delivered by message 33. Any tempCurrLabelPage other than -1 replaces the
	 * list and adopts that page; a list whose first item belongs to another plate is not added.
	 */
	private void getLabelListDateAndRefreshView(ArrayList<LabelBean> tempList)
			throws JSONException {
		if (!isReply) {
			int listTop = 1;
			if (tempCurrLabelPage != -1) {
				listTop = 0;
				currLabelPage = tempCurrLabelPage;
				labelList.clear();
			}
			if (!PGUtil.isListNull(tempList) && tempList.get(0).getPlateid() == plateId) {
							labelList.addAll(tempList);
							if (tempList.size() % 10 == 0) {
								boardHaveMore = true;
							} else {
								boardHaveMore = false;
							}
			}
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = listTop;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Variant for lists delivered by message 35. A tempCurrPage other than -1 replaces replyList;
	 * currLabel is taken from the first reply when it is still unset.
	 */
	private void getDataAndRefreshView(ArrayList<LabelReplyBean> tempReList) throws JSONException {
		if (!isBoard) {
			int listTop = 1;
			if (tempCurrPage != -1) {
				listTop = 0;
				currPage = tempCurrPage;
				replyList.clear();
			}
			if (!PGUtil.isListNull(tempReList)) {
					replyList.addAll(tempReList);
					if (currLabel == null && !PGUtil.isListNull(replyList)) {
						currLabel = replyList.get(0);
					}
					if (tempReList.size() % 10 == 0) {
						replyHaveMore = true;
					} else {
						replyHaveMore = false;
					}
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = listTop;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * True only during a reply load-more. It is reset when a post is opened, so the first page of
	 * a newly opened post scrolls to the top.
	 */
	boolean isLoadMore = false;
	/**
	 * Handled only in reply mode and only when reqid equals labelId, so responses for another post
	 * are dropped. Subtype 9 is a page jump that adopts page "num" and clears replyList before
	 * parsing.
	 */
	private void getDataAndRefreshView(JSONObject jsonObj, int subtype)
			throws JSONException {
		if (!isBoard) {
			int reqid = jsonObj.getInt("reqid");
			if (labelId == reqid) {
				int listTop = 1;
				if (!isLoadMore) {
					listTop = 0;
				}
				if (jsonObj.has("comnum")) {
					replys1 = jsonObj.getInt("comnum");
				}
				if (9 == subtype) {
					listTop = 0;
					if (jsonObj.has("num")) {
						currPage = jsonObj.getInt("num");
					}
					replyList.clear();
				}
				JSONArray array = jsonObj.getJSONArray("relist");
				if (array != null) {
					ArrayList<LabelReplyBean> tempReList = new ArrayList<LabelReplyBean>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject contentObj = array.getJSONObject(i);
						if (contentObj != null) {
							LabelReplyBean bean = new LabelReplyBean();
							bean.setReplyId(contentObj.getInt("id"));
							bean.setReplyCText(contentObj.getString("ctext"));
							bean.setReplyJid(contentObj.getString("jid"));
							bean.setReplyNickName(contentObj.getString("nickname"));
							bean.setReplyCreateTime(contentObj.getLong("createtime"));
							// The avatar url is optional; getView falls back to the default
							// drawable when it is missing.
							if (contentObj.has("url")) {
								bean.setReplayPhoto(contentObj.getString("url"));
							}
							// getJSONArray throws when "attach" is absent, which aborts the whole
							// parse and triggers the board-mode fallback in handleEvent.
							JSONArray attachArray = contentObj.getJSONArray("attach");
							if (attachArray != null && attachArray.length() > 0) {
								ArrayList<Note> attachList = new ArrayList<Note>();
								for (int j = 0; j < attachArray.length(); j++) {
									JSONObject attachObj = attachArray.getJSONObject(j);
									if (attachObj != null
											&& attachObj.has("type")
											&& attachObj.has("value")) {
										Note note = new Note();
										// An unreadable type is stored as 0 rather than dropping
										// the attachment.
										try {
											note.setNoteType(attachObj.getInt("type"));
										} catch (Exception e) {
											note.setNoteType(0);
											e.printStackTrace();
										}
										// Type 12 keeps its url as the note path; other types use
										// "value" as the note id. If reading the type fails here,
										// the catch stores the id from "value" instead.
										try {
											if (attachObj.getInt("type") == 12) {
												if (attachObj.has("url")) {
													note.setNotePath(attachObj.getString("url"));
												}
											} else {
												note.setNoteId(attachObj.getInt("value"));
											}
										} catch (Exception e) {
											note.setNoteId(attachObj.getInt("value"));
											e.printStackTrace();
										}
										if (attachObj.has("name")) {
											note.setNoteTitle(attachObj.getString("name"));
										}
										// The url is also stored as the thumbnail path for every
										// type that has one.
										if (attachObj.has("url")) {
											note.setNailPath(attachObj.getString("url"));
										}
										attachList.add(note);
									}
								}
								bean.setReplyAttachList(attachList);
							}
							bean.setReplyStatus(contentObj.getString("status"));
							tempReList.add(bean);
						}
					}
						replyList.addAll(tempReList);
						// Only subtype 4 may set currLabel, and only when none is set yet, so its
						// first entry becomes the post.
						if (currLabel == null && 4 == subtype) {
							if (replyList != null && !replyList.isEmpty()) {
								currLabel = replyList.get(0);
							}
						}
						if (array.length() > 0 && array.length() % 10 == 0) {
							replyHaveMore = true;
						} else {
							replyHaveMore = false;
						}

				}
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = listTop;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Plate 10002 opens post creation directly; other plates need at least 5 points, then the
	 * confirmation dialog, and show a toast otherwise.
	 */
	private void createNewLabel() {
		if (10002 == plateId) {
			startCreateLabelActivity();
		} else {
			if (isPointsEnough()) {
				showAlertDialog(R.string.need_priv_to_create);
			} else {
				PGUtil.showToast(this, R.string.privilege_no_enough_points);
			}
		}
	}

	/**
	 * 展示板块切换弹窗
	 */
	private void showPlatePopWindow() {
		// Toggles the popup. When shown, it sits under the paging bar shifted right by screen
		// width minus popup width, so its right edge lines up with the screen's.
		if (!mPlatePop.isShowing()) {
			mPlatePop.setFocusable(true);
			if (sAdapter != null) {
				sAdapter.notifyDataSetChanged();
			}
			mPlatePop.showAsDropDown(pageTurning,
					HuabaApplication.getmScreenWidth()
							- mPlatePop.getWidth(), 0);
		} else {
			mPlatePop.setFocusable(false);
			mPlatePop.dismiss();
		}
	}

	/**
	 * 初始化板块切换弹窗
	 */
	private void initPlatePopWindow() {
		// Builds the plate switcher: one row per PGUtil.allList plate, plus a final create row
		// when plateId is not 0. Picking a plate starts a new ForumActivity for it and finishes
		// this one; picking the last row calls createNewLabel.
		LinearLayout mLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.plate_pop, null);
		ListView listView = (ListView) mLayout.findViewById(R.id.platelist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position < PGUtil.allList.size()) {
					Intent intent = new Intent(ForumActivity.this, ForumActivity.class);
					intent.putExtra("plateid",
							PGUtil.allList.get(position).getId());
					intent.putExtra("plateName",
							PGUtil.allList.get(position).getName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else {
					createNewLabel();
				}
			}
		});
		sAdapter = new SwitchAdapter();
		listView.setAdapter(sAdapter);
		// 80 pixels per plate row, with one row's height when the list is empty: 5 plates give
		// 400.
		int height = PGUtil.allList.size() * 80;
		if (PGUtil.allList.size() == 0) {
			height = 80;
		}
		mPlatePop = new PopupWindow(mLayout, screenW / 2,
				height, true);
		// A background drawable is set so that touches outside the popup dismiss it.
		mPlatePop.setBackgroundDrawable(new BitmapDrawable());
		mPlatePop.setOutsideTouchable(true);
	}

	/**
	 * Opens the admin dialog for the SectionBean given at construction.
	 */
	class AdminClickListener implements View.OnClickListener{
		private SectionBean bean;
		AdminClickListener(SectionBean mBean){
			bean = mBean;
		}
		@Override
		public void onClick(View v) {
			ListDialog ld = new ListDialog(ForumActivity.this);
			ld.setAdminParam(bean);
		}
		
	}
	/**
	 *
	 * 版块adapter
	 *
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(ForumActivity.this);
		}

		@Override
		public int getCount() {
			// Board mode adds one leading row for the plate header; reply mode shows replies only.
			return isBoard ? listData.size() + 1 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			// The header row's item is the placeholder 0, and later rows shift by one into
			// listData.
			return isBoard ? position == 0 ? 0 : listData.get(position - 1)
					: listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout follows the type of listData's first element rather than the mode
			// flags. An empty listData draws only the header, which in board mode is the single
			// row getCount reports.
			if (listData != null && !listData.isEmpty()) {
				Object obj = listData.get(0);
				if(obj instanceof LabelBean){
					// The header view is inflated fresh on each call and never recycled, so it
					// carries no holder tag.
					if (position == 0) {
						convertView = inflater.inflate(R.layout.forum_item2,
								null);
						if (sectionBean != null) {
							ImageView forumIV = (ImageView) convertView
									.findViewById(R.id.forum_image);
							TextView forumName = (TextView) convertView
									.findViewById(R.id.forum_name);
							TextView forumDes = (TextView) convertView
									.findViewById(R.id.forum_description);
							TextView forumNum = (TextView) convertView
									.findViewById(R.id.forum_num);
							TextView forumAdmin = (TextView) convertView
									.findViewById(R.id.forum_admin);
							// MyImageCallback sets the bitmap on this ImageView once loading
							// completes; the direct return value is used in the meantime.
							forumIV.setImageBitmap(AsyncImageLoader
									.getInstance().loadDrawable(
											sectionBean.getLogo(),
											new MyImageCallback(forumIV)));
							forumName.setText(sectionBean.getName());
							forumDes.setText(sectionBean.getAbout());
							forumNum.setText(getString(R.string.post_num,
									sectionBean.getPosts()));
							// Admin names are joined with commas: admins "a" and "b" give "a,b".
							String admin = "";
							if (!PGUtil.isListNull(sectionBean.getAdminList())) {
								for (int i = 0; i < sectionBean
										.getAdminList().size(); i++) {
									admin += sectionBean.getAdminList()
											.get(i).getAdmin();
									if (i < sectionBean.getAdminList()
											.size() - 1) {
										admin += ",";
									}
								}
							}
							forumAdmin.setText(getString(
									R.string.label_author_title, admin));
						}
					} else {
						// A recycled view may be the untagged header or a reply row holding a
						// ViewHolder. A null tag or a failed cast both fall through to inflating a
						// fresh forum_item1 view.
						ForumViewHolder forumHolder;
						if (convertView == null) {
							forumHolder = new ForumViewHolder();
							convertView = inflater.inflate(R.layout.forum_item1,
									null);
							forumHolder.dingImage = (ImageView) convertView
									.findViewById(R.id.ding_image);
							forumHolder.jingImage = (ImageView) convertView
									.findViewById(R.id.jing_image);
							forumHolder.suoImage = (ImageView) convertView
									.findViewById(R.id.suo_image);
							forumHolder.forumContent = (TextView) convertView
									.findViewById(R.id.forum_content);
							forumHolder.forumCvReply = (TextView) convertView
									.findViewById(R.id.forum_cv_reply);
							forumHolder.forumAuthorTime = (TextView) convertView
									.findViewById(R.id.forum_author_time);
							convertView.setTag(forumHolder);
						} else {
							try {
								forumHolder = (ForumViewHolder) convertView
										.getTag();
								if (forumHolder == null) {
									forumHolder = new ForumViewHolder();
									convertView = inflater.inflate(
											R.layout.forum_item1, null);
									forumHolder.dingImage = (ImageView) convertView
											.findViewById(R.id.ding_image);
									forumHolder.jingImage = (ImageView) convertView
											.findViewById(R.id.jing_image);
									forumHolder.suoImage = (ImageView) convertView
											.findViewById(R.id.suo_image);
									forumHolder.forumContent = (TextView) convertView
											.findViewById(R.id.forum_content);
									forumHolder.forumCvReply = (TextView) convertView
											.findViewById(R.id.forum_cv_reply);
									forumHolder.forumAuthorTime = (TextView) convertView
											.findViewById(R.id.forum_author_time);
									convertView.setTag(forumHolder);
								}
							} catch (Exception e) {
								forumHolder = new ForumViewHolder();
								convertView = inflater.inflate(
										R.layout.forum_item1, null);
								forumHolder.dingImage = (ImageView) convertView
										.findViewById(R.id.ding_image);
								forumHolder.jingImage = (ImageView) convertView
										.findViewById(R.id.jing_image);
								forumHolder.suoImage = (ImageView) convertView
										.findViewById(R.id.suo_image);
								forumHolder.forumContent = (TextView) convertView
										.findViewById(R.id.forum_content);
								forumHolder.forumCvReply = (TextView) convertView
										.findViewById(R.id.forum_cv_reply);
								forumHolder.forumAuthorTime = (TextView) convertView
										.findViewById(R.id.forum_author_time);
								convertView.setTag(forumHolder);
							}
						}
						forumHolder.forumCvReply.setVisibility(View.VISIBLE);
						LabelBean labelBean = (LabelBean) listData
								.get(position - 1);
						forumHolder.forumContent.setText(labelBean
								.getLabelName());
						// Shown as views/replies, e.g. "120/8".
						forumHolder.forumCvReply.setText(labelBean.getPv() + "/"
								+ labelBean.getReplys());
						forumHolder.forumAuthorTime.setText(labelBean
								.getNickName()
								+ "  "
								+ PGUtil.parseTime(labelBean.getComtime()));
						// Status characters "1", "2" and "3" each toggle one badge independently;
						// a null or empty status hides all three.
						String status = labelBean.getStatus();
						if (!PGUtil.isStringNull(status)) {
							if (status.contains("1")) {
								forumHolder.dingImage
										.setVisibility(View.VISIBLE);
							} else {
								forumHolder.dingImage.setVisibility(View.GONE);
							}
							if (status.contains("2")) {
								forumHolder.jingImage
										.setVisibility(View.VISIBLE);
							} else {
								forumHolder.jingImage.setVisibility(View.GONE);
							}
							if (status.contains("3")) {
								forumHolder.suoImage
										.setVisibility(View.VISIBLE);
							} else {
								forumHolder.suoImage.setVisibility(View.GONE);
							}
						} else {
							forumHolder.dingImage.setVisibility(View.GONE);
							forumHolder.jingImage.setVisibility(View.GONE);
							forumHolder.suoImage.setVisibility(View.GONE);
						}
					}
				} else if(obj instanceof LabelReplyBean){
					// Same recycling guard as the post rows, for the opposite case of a recycled
					// post row or header.
					ViewHolder holder;
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = inflater.inflate(R.layout.forum_item,
								null);
						holder.forumPersonalPhoto = (ImageView) convertView
								.findViewById(R.id.forum_personal_photo);
						holder.forumTitle = (TextView) convertView
								.findViewById(R.id.forum_title);
						holder.forumContent = (TextView) convertView
								.findViewById(R.id.forum_content);
						holder.forumAttachs = (GridView) convertView
								.findViewById(R.id.attachment_view);
						holder.forumAuthor = (TextView) convertView
								.findViewById(R.id.forum_author);
						holder.forumTime = (TextView) convertView
								.findViewById(R.id.forum_time);
						holder.forumFloor = (TextView) convertView
								.findViewById(R.id.forum_floor);
						holder.dingImage = (ImageView) convertView
								.findViewById(R.id.ding_image);
						holder.jingImage = (ImageView) convertView
								.findViewById(R.id.jing_image);
						holder.suoImage = (ImageView) convertView
								.findViewById(R.id.suo_image);
						convertView.setTag(holder);
					} else {
						try {
							holder = (ViewHolder) convertView.getTag();
							if (holder == null) {
								holder = new ViewHolder();
								convertView = inflater.inflate(R.layout.forum_item,
										null);
								holder.forumPersonalPhoto = (ImageView) convertView
										.findViewById(R.id.forum_personal_photo);
								holder.forumTitle = (TextView) convertView
										.findViewById(R.id.forum_title);
								holder.forumContent = (TextView) convertView
										.findViewById(R.id.forum_content);
								holder.forumAttachs = (GridView) convertView
										.findViewById(R.id.attachment_view);
								holder.forumAuthor = (TextView) convertView
										.findViewById(R.id.forum_author);
								holder.forumTime = (TextView) convertView
										.findViewById(R.id.forum_time);
								holder.forumFloor = (TextView) convertView
										.findViewById(R.id.forum_floor);
								holder.dingImage = (ImageView) convertView
										.findViewById(R.id.ding_image);
								holder.jingImage = (ImageView) convertView
										.findViewById(R.id.jing_image);
								holder.suoImage = (ImageView) convertView
										.findViewById(R.id.suo_image);
								convertView.setTag(holder);
							}
						} catch (Exception e) {
							holder = new ViewHolder();
							convertView = inflater.inflate(R.layout.forum_item,
									null);
							holder.forumPersonalPhoto = (ImageView) convertView
									.findViewById(R.id.forum_personal_photo);
							holder.forumTitle = (TextView) convertView
									.findViewById(R.id.forum_title);
							holder.forumContent = (TextView) convertView
									.findViewById(R.id.forum_content);
							holder.forumAttachs = (GridView) convertView
									.findViewById(R.id.attachment_view);
							holder.forumAuthor = (TextView) convertView
									.findViewById(R.id.forum_author);
							holder.forumTime = (TextView) convertView
									.findViewById(R.id.forum_time);
							holder.forumFloor = (TextView) convertView
									.findViewById(R.id.forum_floor);
							holder.dingImage = (ImageView) convertView
									.findViewById(R.id.ding_image);
							holder.jingImage = (ImageView) convertView
									.findViewById(R.id.jing_image);
							holder.suoImage = (ImageView) convertView
									.findViewById(R.id.suo_image);
							convertView.setTag(holder);
						}
					}
					LabelReplyBean replyBean = (LabelReplyBean) listData.get(position);
					holder.forumPersonalPhoto.bringToFront();
					// The avatar loads only when the "if_loadimage" preference (default true)
					// allows it and a url exists; otherwise the default drawable is shown.
					if (PreferenceManager.getDefaultSharedPreferences(ForumActivity.this)
							.getBoolean("if_loadimage", true)
							&& !PGUtil.isStringNull(replyBean.getReplayPhoto())) {
						holder.forumPersonalPhoto.setImageBitmap(AsyncImageLoader
								.getInstance().loadDrawable(replyBean.getReplayPhoto(),
										new MyImageCallback(holder.forumPersonalPhoto)));
					} else {
						holder.forumPersonalPhoto.setImageResource(R.drawable.negative);
					}
					// The position tag lets onClick find the reply whose author page to open.
					holder.forumPersonalPhoto.setTag(position);
					holder.forumPersonalPhoto.setOnClickListener(ForumActivity.this);
					holder.forumAuthor.setTag(position);
					holder.forumAuthor.setOnClickListener(ForumActivity.this);
					// Row 0 of page 1 is the post: badges come from currLabel's status, the title
					// is shown and the floor label uses the host style.
					if (currPage == 1 && position == 0) {//第一条帖子
						String status = null;
						if (currLabel != null) {
							status = currLabel.getReplyStatus();
						}
						if (!PGUtil.isStringNull(status)) {
							if (status.contains("1")) {
								holder.dingImage.setVisibility(View.VISIBLE);
							} else {
								holder.dingImage.setVisibility(View.GONE);
							}
							if (status.contains("2")) {
								holder.jingImage.setVisibility(View.VISIBLE);
							} else {
								holder.jingImage.setVisibility(View.GONE);
							}
							if (status.contains("3")) {
								holder.suoImage.setVisibility(View.VISIBLE);
							} else {
								holder.suoImage.setVisibility(View.GONE);
							}
						}else {
							holder.dingImage.setVisibility(View.GONE);
							holder.jingImage.setVisibility(View.GONE);
							holder.suoImage.setVisibility(View.GONE);
						}
						holder.forumTitle.setText(title);
						holder.forumTitle.setVisibility(View.VISIBLE);
						holder.forumContent.setText(replyBean.getReplyCText());
						holder.forumAuthor.setText(replyBean.getReplyNickName());
						holder.forumFloor
								.setBackgroundResource(R.drawable.floor_host_bg);
						holder.forumFloor.setTextColor(Color.WHITE);
						holder.forumFloor.setText(R.string.forum_floor_host);
						holder.forumTime.setText(PGUtil
								.parseTime(replyBean.getReplyCreateTime()));
						setAttach(replyBean, holder);
					} else {//回复
						holder.dingImage.setVisibility(View.GONE);
						holder.jingImage.setVisibility(View.GONE);
						holder.suoImage.setVisibility(View.GONE);
						// Status "5", "9" or "8" replaces the text with the matching deletion
						// notice and hides attachments; the checks run in that order.
						if (replyBean.getReplyStatus().contains("5")) {
							holder.forumContent.setText(R.string.label_reply_del_by_manager);
							holder.forumAttachs.setVisibility(View.GONE);
						} else if (replyBean.getReplyStatus().contains("9")) {
							holder.forumContent.setText(R.string.label_reply_del_by_personal);
							holder.forumAttachs.setVisibility(View.GONE);
						} else if (replyBean.getReplyStatus().contains("8")) {
							holder.forumContent.setText(R.string.label_reply_del_by_self);
							holder.forumAttachs.setVisibility(View.GONE);
						} else {
							holder.forumContent.setText(replyBean.getReplyCText());
							setAttach(replyBean, holder);
						}
						holder.forumTitle.setVisibility(View.GONE);
						holder.forumAuthor.setText(replyBean.getReplyNickName());
						holder.forumFloor.setBackgroundResource(R.drawable.transparent);
						holder.forumFloor.setTextColor(getResources().getColor(
								android.R.color.darker_gray));
						// The floor number continues across pages: page 2, row 3 gives 3 + 1 + 20
						// = 24.
						holder.forumFloor.setText(getString(R.string.forum_floor1,
								position + 1 + (currPage - 1) * ONECOUNT));
						holder.forumTime.setText(PGUtil.parseTime(replyBean
								.getReplyCreateTime()));
					}
				}
			} else {
				// With no data loaded, only the header is drawn. The post count here is shown as a
				// plain number rather than through post_num.
				convertView = inflater.inflate(R.layout.forum_item2,
						null);
				if (sectionBean != null) {
					ImageView forumIV = (ImageView) convertView
							.findViewById(R.id.forum_image);
					TextView forumName = (TextView) convertView
							.findViewById(R.id.forum_name);
					TextView forumDes = (TextView) convertView
							.findViewById(R.id.forum_description);
					TextView forumNum = (TextView) convertView
							.findViewById(R.id.forum_num);
					TextView forumAdmin = (TextView) convertView
							.findViewById(R.id.forum_admin);
					forumIV.setImageBitmap(AsyncImageLoader
							.getInstance().loadDrawable(
									sectionBean.getLogo(),
									new MyImageCallback(forumIV)));
					forumName.setText(sectionBean.getName());
					forumDes.setText(sectionBean.getAbout());
					forumNum.setText(sectionBean.getPosts() + "");
					String admin = "";
					if (!PGUtil.isListNull(sectionBean.getAdminList())) {
						for (int i = 0; i < sectionBean
								.getAdminList().size(); i++) {
							admin += sectionBean.getAdminList()
									.get(i).getAdmin();
							if (i < sectionBean.getAdminList()
									.size() - 1) {
								admin += ",";
							}
						}
					}
					forumAdmin.setText(getString(
							R.string.label_author_title, admin));
				}
			}
			return convertView;
		}

		/**
		 * Holder for post rows; the reply-row holder below adds the avatar, title, attachments and
		 * floor fields.
		 */
		class ForumViewHolder {
			TextView forumContent, forumCvReply, forumAuthorTime;
			ImageView dingImage, jingImage, suoImage;
		}

		/**
		 * Sets the loaded bitmap on the ImageView captured at construction.
		 */
		class MyImageCallback implements AsyncImageLoader.ImageCallBack {
			ImageView iv;

			public MyImageCallback(ImageView iv) {
				this.iv = iv;
			}

			@Override
			public void imageLoad(Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
			}
		}

		class ViewHolder {
			ImageView forumPersonalPhoto,dingImage, jingImage, suoImage;
			TextView forumTitle, forumContent, forumAuthor, forumTime,
					forumFloor;
			GridView forumAttachs;
		}
	}

	/**
	 * Handles the reply tap menu; position is the tapped row and each index follows the order
	 * built in showGuideDialog.
	 */
	class OperateItemListener implements AdapterView.OnItemClickListener {
		private int position;

		public OperateItemListener(int pos) {
			position = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			dismissOperateDialog();
			switch (index) {
			case 0:
				if (currLabel != null) {
					// Replying to the post goes through replyLabel, while replying to a floor
					// passes that reply's id, author and floor number. Both are blocked when the
					// post's status contains "3".
					if (currPage == 1 && position == 0) {
						if (!PGUtil.isStringNull(currLabel.getReplyStatus()) && 
								currLabel.getReplyStatus().contains("3")) {
							PGUtil.showToast(ForumActivity.this, R.string.label_is_locked);
						}else {
							replyLabel();
						}
					} else {
						if (!PGUtil.isStringNull(currLabel.getReplyStatus()) && 
								currLabel.getReplyStatus().contains("3")) {
							PGUtil.showToast(ForumActivity.this, R.string.label_is_locked);
						}else {
						if (position < listData.size()) {
							Intent intent = new Intent(ForumActivity.this,
									SelectingSortActivity.class);
							intent.putExtra("jid", ((LabelReplyBean) listData.get(position)).getReplyJid());
							intent.putExtra("labelId",
									currLabel.getReplyId());
							intent.putExtra("reqid2", ((LabelReplyBean) listData.get(position)).getReplyId());
							intent.putExtra("floor", position + 1 + (currPage - 1) * ONECOUNT);
							intent.putExtra("isNoteComment", false);
							intent.putExtra("isReply", true);
							intent.putExtra("labeltitle", title);
							intent.putExtra("nickname", ((LabelReplyBean) listData.get(position)).getReplyNickName());
							startActivity(intent);
						}
						}
					}
				}
				break;
			case 1:
				if (position < listData.size()) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					LabelReplyBean replyBean = (LabelReplyBean) listData.get(position);
					String copyText;
					// Copies the text the row displays, so deleted replies copy their deletion
					// notice rather than the original text.
					if (replyBean.getReplyStatus().contains("5")) {
						copyText = getString(R.string.label_reply_del_by_manager);
					} else if (replyBean.getReplyStatus().contains("9")) {
						copyText = getString(R.string.label_reply_del_by_personal);
					} else if (replyBean.getReplyStatus().contains("8")) {
						copyText = getString(R.string.label_reply_del_by_self);
					} else {
						copyText = replyBean.getReplyCText();
					}
					cmb.setText(copyText);
				}
				break;
			case 2:
				if (position < listData.size()) {
					Intent personalInfoIntent = new Intent(ForumActivity.this,
							PersonalPageActivity.class);
					personalInfoIntent.putExtra("jid", ((LabelReplyBean) listData.get(position)).getReplyJid());
					personalInfoIntent.putExtra("addfriend", true);
					startActivity(personalInfoIntent);
				}
				break;
			case 3:
				// Index 3 is the manager entry only for privileged users; the break sits inside
				// the if, so non-privileged users fall through to case 4, where the fourth entry
				// is personal operations.
				if (isPrivilege && position < listData.size()) {
					ListDialog adminOperateDialog = new ListDialog(
							ForumActivity.this);
					String status = ((LabelReplyBean) listData.get(position)).getReplyStatus();
					adminOperateDialog.setOperate(
							getOperateList(position, status),
							new AdminOperateItemListener(position, status, true));
					break;
				}
				// 无管理权限时第4项为个人操作
			case 4:
				if (position < listData.size()) {
					ListDialog personOperateDialog = new ListDialog(
							ForumActivity.this);
					String status = ((LabelReplyBean) listData.get(position)).getReplyStatus();
					int[][] list;
					if (currPage == 1 && position == 0) {
						list = new int[][] { { R.drawable.delete_mes },
								{ R.string.label_del } };
					} else {
						list = new int[][] { { R.drawable.delete_mes },
								{ R.string.label_del_reply } };
						// A reply whose status contains "5" or "8" is reported as already deleted,
						// and no menu opens.
						if (status.contains("5") || status.contains("8")) {
							PGUtil.showToast(ForumActivity.this, R.string.label_reply_del);
							return;
						}
					}
					personOperateDialog.setOperate(list,
							new AdminOperateItemListener(position, status, false));
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Packs the chosen menu index with the row's reply id, author and status into a bundle and
	 * opens confirm dialog 0, which performs the operation.
	 */
	class AdminOperateItemListener implements AdapterView.OnItemClickListener {
		public int position;
		public String status;
		public boolean isManager;

		public AdminOperateItemListener(int pos, String s, boolean manager) {
			position = pos;
			status = s;
			isManager = manager;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (position < listData.size()) {
				// isdelreply is false when the current user wrote the post; showToastDialog then
				// sends action "9" instead of "8".
				boolean isdelreply = true;
				if (currLabel != null && (PGUtil.checkJid(jid).equals(currLabel
								.getReplyJid()))) {
					isdelreply = false;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("ismanager", isManager);
				bundle.putBoolean("isdelreply", isdelreply);
				bundle.putInt("labelid", ((LabelReplyBean) listData.get(position)).getReplyId());
				bundle.putString("status", status);
				bundle.putInt("viewid", index);
				bundle.putString("jid", ((LabelReplyBean) listData.get(position)).getReplyJid());
				bundle.putInt("position", position);
				showDialog(0, bundle);
			}
		}

	}
	/**
	 * First visible row saved when a post is opened, restored by message 0 with arg1 -1 after
	 * going back.
	 */
	int clickPos = 0;
	/**
	 * Central UI dispatcher for requests and service events. Messages 0 and 1 redraw the post and
	 * reply lists; the others show toasts or deliver parsed data, and arg1 0 means scroll to the
	 * top.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PGUtil.dismissProgressDialog();
				if (isHaveData()) {
					// Setting stack-from-bottom and then clearing it is used to reset the list to
					// its top after a page jump or fresh load.
					if (msg.arg1 == 0) {
						if (!mListView.isStackFromBottom()) {
							mListView.setStackFromBottom(true);
						}
						mListView.setStackFromBottom(false);
					}
					refreshSuccess(System.currentTimeMillis());
					adapter.notifyDataSetChanged();
					// arg1 -1 comes only from onBackPressed and restores the row that was visible
					// before the post was opened.
					if (msg.arg1 == -1) {
						mListView.requestFocusFromTouch();
						mListView.setSelection(clickPos);
					}
					addOrRemoveFoot();
					setGridAdapter(labelNum);
				}
				break;
			case 1:
				PGUtil.dismissProgressDialog();
				if (isHaveData()) {
					if (msg.arg1 == 0) {
						if (!mListView.isStackFromBottom()) {
							mListView.setStackFromBottom(true);
						}
						mListView.setStackFromBottom(false);
					}
					refreshSuccess(System.currentTimeMillis());
					adapter.notifyDataSetChanged();
					addOrRemoveFoot();
					setGridAdapter(replys1);
				}
				break;
			case 2:
				if (msg.arg1 == 0) {
					PGUtil.showToast(ForumActivity.this, R.string.forum_reply_success);
				} else {
					PGUtil.showToast(ForumActivity.this, R.string.forum_reply_failed);
				}
				break;
			case 3:
				PGUtil.showToast(ForumActivity.this, R.string.network_success);
				break;
			case 7:
				PGUtil.showToast(ForumActivity.this, R.string.label_data_wrong);
				// handleEvent has already switched to board mode, so message 0 redraws the cached
				// post list.
				mHandler.sendEmptyMessage(0);
				break;
			case 8:
				int operateResult = msg.arg1;
				// Result 0 means success, 2 means no permission, and any other value means
				// failure.
				if (operateResult == 0) {
					PGUtil.showToast(ForumActivity.this, R.string.operate_success);
				} else if (operateResult == 2) {
					PGUtil.showToast(ForumActivity.this, R.string.operate_no_power);
				} else {
					PGUtil.showToast(ForumActivity.this, R.string.operate_failed);
				}
				break;
			case 9://下拉刷新超时
				mListViewHeader.finishRefresh();
				PGUtil.showToast(ForumActivity.this, R.string.refresh_failed);
				break;
			case 10:
				int removeResult = msg.arg1;
				if (removeResult == 0) {
					Toast.makeText(ForumActivity.this, getResources().getString(R.string.remove_label, tranStr, toPlate), Toast.LENGTH_SHORT).show();
				} else {
					PGUtil.showToast(ForumActivity.this, R.string.operate_failed);
				}
				dismissTramitDialog();
				break;
				// arg1 carries the post total when positive; arg2 carries the page to adopt, or -1
				// to append.
				case 33:
					if (msg.arg1 > 0) {
						labelNum = msg.arg1;
					}
					tempCurrLabelPage = msg.arg2;
					try {
						getLabelListDateAndRefreshView((ArrayList<LabelBean>) msg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 34:
					// Plate info for the header row; the adapter is redrawn so the header picks it
					// up.
					sectionBean = (SectionBean) msg.obj;
					adapter.notifyDataSetChanged();
					break;
				case 35:
					if (msg.arg1 > 0) {
						replys1 = msg.arg1;
					}
					tempCurrPage = msg.arg2;
					try {
						getDataAndRefreshView((ArrayList<LabelReplyBean>) msg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Message 200 reports an unavailable service; 1000 only closes the progress
				// dialog.
				case 200:
					PGUtil.dismissProgressDialog();
					PGUtil.showToast(ForumActivity.this, R.string.service_unavailable);
					break;
				case 1000:
					PGUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	String tranStr = "";
	/**
	 * Status-change broadcasts push the stored status through the facade; reconnect broadcasts
	 * start a login task.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action=" + action);
			if ("chang.system.action".equals(action)) {
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, ForumActivity.this);
			} else if ("HuaLiaoConnectionReconnect".equals(action)) {
				startTask();
			}
		}
	};

	/**
	 * Converts the binder into the facade interface on connect and clears it on disconnect.
	 */
	private class HuaLiaoServiceConnection implements ServiceConnection {
		public HuaLiaoServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}
	}

	private class MyTask extends LoginAsyncTask {
		@Override
		protected void onPostExecute(Boolean result) {
			// On success it starts the service, requests online only while PGUtil.isFirstReqOnline
			// is set, then pushes status and shows a toast. A remote failure restores the flag so
			// a later task retries, and stopTask always runs so the next reconnect can start a new
			// task.
			Log.i(TAG, "-------------->result:" + result);
			if (result != null && result) {
				// 启动xmppFacadeService
				startService(SERVICE_INTENT);
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, ForumActivity.this)
							&& PGUtil.isFirstReqOnline
							&& mXmppFacade.getGameAdapter() != null) {
						mXmppFacade.getGameAdapter().reqOnline();
						PGUtil.isFirstReqOnline = false;
					}
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, ForumActivity.this);
					mHandler.sendEmptyMessage(3);
				} catch (RemoteException e) {
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				} finally {
					stopTask();
				}
			} else {
				stopTask();
			}
		}
	}
	/**
	 * Moves the open post (labelId with its title) to the chosen plate and stores the plate name
	 * for the toast; the result arrives as subtype 14, which becomes message 10.
	 */
	class TransferItemListener implements AdapterView.OnItemClickListener{
		List<SectionBean> allList;
		public TransferItemListener(List<SectionBean>mAllList) {
			allList = mAllList;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			try {
				if (index < allList.size()) {
				if (!ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, ForumActivity.this)
						|| mXmppFacade.getGameAdapter() == null) {
					PGUtil.showToast(ForumActivity.this, R.string.service_unavailable);
				}else {
					Log.i(TAG,"-------------->id:"+allList.get(index).getId()+",labelId:"+labelId+",HeadLine:"+title);
					toPlate = allList.get(index).getName();
					mXmppFacade.getGameAdapter().reqMoveLabel(
							allList.get(index).getId(), labelId, title);
				}
				}
			} catch (RemoteException e) {
				PGUtil.showToast(ForumActivity.this, R.string.service_unavailable);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Page strip adapter: comnum is a total item count, and the page count stays 0 while listData
	 * is empty.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private int comnum = 0;

		public MyGridViewAdapter() {
			inflater = LayoutInflater.from(ForumActivity.this);
		}

		public int getComnum() {
			return comnum;
		}

		public void setComnum(int comnum) {
			this.comnum = comnum;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (listData != null && !listData.isEmpty()) {
				// ceil(total / 20): a comnum of 20 gives 1 page, 21 gives 2.
				count = (int) Math.ceil(comnum * 1.0 / ONECOUNT);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every cell. The page matching the active mode's current
			// page gets the first color and all others the second.
			TextView textView = new TextView(ForumActivity.this);
			textView.setTextSize(26);
			textView.setGravity(Gravity.CENTER);
			if (isBoard) {
				if (currLabelPage == position + 1) {
					textView.setTextColor(0xFF18AFBF);
				} else {
					textView.setTextColor(0xFFF2F2ED);
				}
			} else if (isReply) {
				if (currPage == position + 1) {
					textView.setTextColor(0xFF18AFBF);
				} else {
					textView.setTextColor(0xFFF2F2ED);
				}
			}
			textView.setText(position + 1 + "");
			return textView;
		}

	}

	/**
	 * 板块切换adapter
	 */
	class SwitchAdapter extends BaseAdapter {

		/**
		 * Shares one inflater through labelSwitchInflater, created on first use.
		 */
		public SwitchAdapter() {
			if (labelSwitchInflater == null) {
				labelSwitchInflater = LayoutInflater.from(ForumActivity.this);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linear = (LinearLayout) labelSwitchInflater.inflate(
					R.layout.label_switch_item, null);
			TextView tv = (TextView) linear
					.findViewById(R.id.label_switch_item_text);
			// Rows past the plate list show the create-post text, and getItem returns 0 for them.
			if (position < PGUtil.allList.size()) {
				tv.setText(PGUtil.allList.get(position).getName());
			} else {
				tv.setText(R.string.note_new_str);
			}
			return linear;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position < PGUtil.allList.size() ? PGUtil.allList
					.get(position) : 0;
		}

		@Override
		public int getCount() {
			// The extra create row exists only when plateId is not 0, matching the popup click
			// handler's else branch.
			return (plateId != 0) ? PGUtil.allList.size() + 1
					: PGUtil.allList.size();
		}
	}

}
