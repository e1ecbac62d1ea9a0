/*
 * Shows the signed-in user's messages as four swipeable pages: a network-loaded feed of dynamic
 * items, note comments, system messages and forum replies, the last three read from the local
 * database 30 rows at a time. initResource loads the first pages and builds the pager, and then
 * setIcon moves the tab indicator, marks the shown page read and clears its unread counter in
 * PGUtil. A broadcast receiver, registered only between onResume and onPause, reloads a page from
 * the database when new items arrive and updates the tab badges; onRestart reloads comments and
 * system messages. The bound chat service supplies the IXmppFacade used to send forum replies,
 * while note replies go through HttpManager. mMsgType and mCurPageIndex share one page numbering
 * and are kept in step by clicks, page changes and the item click listener.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.CommentMesAdapter;
import com.ali.painting.adapter.ForumReplyAdapter;
import com.ali.painting.adapter.SystemMesAdapter;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.fragment.HuabaListFragment;
import com.ali.painting.fragment.HuabaListFragment.RefreshListViewListener;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.DynamicAdapter;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.model.Comment;
import com.ali.painting.model.DynamicBean;
import com.ali.painting.model.Feedback;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.pulltorefresh.base.pageadapter.HuaBarFragmentPagerAdapter;
import com.ali.painting.pulltorefresh.base.utils.LogUtil;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView.HuaBarPageType;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * onClick serves the back button and the four tab buttons wired in initResource. onTouch tracks
 * horizontal swipes.
 */
public class MessageList extends BaseActivity implements OnClickListener,
		OnTouchListener {

	private String TAG = "MessageList";
	// 是否已绑定服务
	private boolean mBinded;
	// 服务的Intent
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting",
				"com.ali.painting.HuaLiaoService"));
	}

	/**
	 * The same connection instance must be passed to both bindService and unbindService, which is
	 * why it is final.
	 */
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected;
	 * showReplyCommentDialog checks it before sending forum replies.
	 */
	private IXmppFacade mXmppFacade;

	/**
	 * Replaced by fresh database pages in initResource, the receiver and onRestart. The item click
	 * handler refills it from the adapter so that a click position indexes the rows on screen.
	 */
	private ArrayList<Feedback> mSystemList = new ArrayList<Feedback>();

	private RelativeLayout dyntitle, righttitle, midtitle, forumtitle;

	/**
	 * Unread badges on the comment, system and forum tabs; setIcon hides the badge of the page
	 * being shown.
	 */
	private TextView mCommentNum, mSystemNum, mForumNum;
	private ForumReplyAdapter<LabelReplyBean> mForumReplyAdapter;

	/**
	 * Newest page of comments from the database, used as the comment adapter's data source; the
	 * query result may be null, which initResource checks.
	 */
	private ArrayList<Comment> mCommentList;
	private CommentMesAdapter<Comment> mCommentMesAdapter;
	private CommonDialog replyCommentDialog;

	/**
	 * Current page in the pager's numbering: 0 dynamic, 1 comments, 2 system, 3 forum. mComNum and
	 * mSysNum hold the unread counts that setIcon cleared.
	 */
	private int mMsgType = 0, // 贴吧
			mComNum, mSysNum;

	private DBAdapter mDBAdapter;
	private SystemMesAdapter<Feedback> mSystemMesAdapter;
	private DynamicAdapter<DynamicBean> dynamicAdapter;
	/**
	 * Filled only by handler message 28; while it is empty, setIcon(0) shows a progress dialog and
	 * requests the first page.
	 */
	private ArrayList<DynamicBean> mAllDynamicList = new ArrayList<DynamicBean>();

	private boolean mIsCommentAll = false;
	private boolean mIsSystemAll = false;
	private boolean mIsForumAll = false;
	/**
	 * Rows per database page, used for first loads, reloads and load-more queries.
	 */
	private final static int PAGE_COUNT = 30;

	private ViewPager mFlipViewPager = null;

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	private String mjid;
	/**
	 * Page index given to setIcon in onResume and after the delayed first layout; both
	 * onPageScrolled and onPageSelected overwrite it.
	 */
	private int mCurPageIndex = 0;
	private ImageView mIndicatorLine = null;

	private ListDialog operateDialog;
	/**
	 * Copy of the comments currently in the comment list; OperateItemListener reads it by the
	 * position saved when the menu opened.
	 */
	private ArrayList<Comment> mAllComList;

	/**
	 * Shared by all four fragments; it picks its action from the runtime type of the clicked item,
	 * not from the page it came from.
	 */
	private AdapterView.OnItemClickListener refreshListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent
					.getAdapter();

			// mMsgType and the pager index share one numbering: 0 is the dynamic page, 1 is
			// comments, 2 is system messages and 3 forum replies. This matches the order fragments
			// are added in initViewPager.
			Object node = adapter.getWrappedAdapter()
					.getItem(position);
			// mMsgType and the pager index share one numbering: 0 is the dynamic page, 1 is
			// comments, 2 is system messages and 3 forum replies. This matches the order fragments
			// are added in initViewPager.
			if (node instanceof DynamicBean) { //按动态类型跳转

				mMsgType = 0;
				if (parent.getAdapter().getCount() != 0) {

					DynamicBean d = (DynamicBean) adapter.getWrappedAdapter()
							.getItem(position);

					// Type 1 opens the forum thread, with the plate name looked up from reqid2;
					// type 2 opens the note; type 3 opens the author's personal page. Any other
					// type does nothing.
					int type = d.getDynamicType();
					switch (type) {
					case 1:

						Intent i_label = new Intent(MessageList.this,
								ForumActivity.class);
						i_label.putExtra("plateName", PGUtil.getPlateNameByPlateId(MessageList.this, d.getDynamicReqid2()));
						i_label.putExtra("labeltitle", d.getDynamicHeadline());
						i_label.putExtra("plateid", d.getDynamicReqid2());
						i_label.putExtra("labelid", d.getDynamicReqid());
						i_label.putExtra("isfromout", true);
						MessageList.this.startActivity(i_label);
						break;
					case 2:
						Intent intent = new Intent();
						intent.setClass(MessageList.this,
								NoteInfoActivity.class);
						intent.putExtra("jid", d.getDynamicJid());
						intent.putExtra("noteType", d.getDynamicReqid2());
						intent.putExtra("noteId", d.getDynamicReqid());
						MessageList.this.startActivity(intent);
						break;
					case 3:
						Intent intent_friend = new Intent();
						intent_friend.setClass(MessageList.this,
								PersonalPageActivity.class);
						intent_friend.putExtra("jid", d.getDynamicJid());
						intent_friend.putExtra("addfriend", true);
						MessageList.this.startActivity(intent_friend);
						break;
					}
				}
			} else if (node instanceof Comment) { //弹出评论操作菜单

				// Resync from the adapter so mAllComList also holds rows that load-more appended,
				// keeping position valid for the operation menu.
				mAllComList.clear();
				mAllComList.addAll(((HuaBaBaseAdapter<Comment>)adapter
						.getWrappedAdapter()).getDataSource());

				mMsgType = 1;
				showGuideDialog(mMsgType, position);
			} else if (node instanceof Feedback) { //系统消息,未读的好友请求跳转到处理页
				mSystemList.clear();
				mSystemList.addAll(((HuaBaBaseAdapter<Feedback>)adapter
						.getWrappedAdapter()).getDataSource());
				
				mMsgType = 2;
				// Only an unread item of type 1 opens the friend request screen, which receives
				// the whole Feedback object as a Serializable extra. Other system items only set
				// mMsgType.
				if (mSystemList.get(position).getType() == 1) {
					if (mSystemList.get(position).getIsRead() == 0) {
						Intent intent = new Intent();
						intent.setClass(MessageList.this,
								AddFriendReqActivity.class);
						intent.putExtra("feedkey", (Serializable) mSystemList.get(position));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("comefromsystem", true);
						MessageList.this.startActivity(intent);

					}
				}
			} else if (node instanceof LabelReplyBean) { // 回复贴吧回复
				mMsgType = 3;
				// A note id of 0 sends the dialog down the chat-service path, with the reply id as
				// the label id and the hint "@nick: " put in front of the text.
				LabelReplyBean reply = (LabelReplyBean) node;
				showReplyCommentDialog(0, reply.getReplyId(), reply.getReplyJid(),
						"@" + reply.getReplyNickName() + ": ", R.string.reply_comment);
			}
		}
	};

	/**
	 * Both callbacks answer through a throwaway Handler, so their results update only the given
	 * adapter. Any what code other than 28 is passed on to the activity handler for its toasts and
	 * dialog handling.
	 */
	private RefreshListViewListener<DynamicBean> dynamicRefreshListener = new RefreshListViewListener<DynamicBean>() {

		@Override
		public void onRefresh(final HuaBaBaseAdapter<DynamicBean> adapter, final RefreshListView listView,
				String jid) {
			reqDynamicData(0, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Called before the switch so the pull indicator stops on failures as well as
					// on success.
					listView.stopRefresh();
					switch (msg.what) {
					case 28: {
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							ArrayList<DynamicBean> temp = (ArrayList<DynamicBean>) msg.obj;
							// Refresh replaces the list with the newest page, whereas onLoadMore
							// appends to it.
							adapter.setDataSource(temp);
							adapter.notifyDataSetChanged();
						}
					}
						break;
					default:
						handler.handleMessage(msg);
						break;
					}
				}
			});
		}

		@Override
		public void onLoadMore(final HuaBaBaseAdapter<DynamicBean> adapter, final RefreshListView listView,
				String jid) {
			DynamicBean node = adapter.getLastObject();
			// The last row's id is the load-more cursor, so a non-numeric id throws
			// NumberFormatException here. Requesting id 0 in onRefresh gets the first page.
			int id = Integer.parseInt(node.getDynamicId());
			reqDynamicData(id, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					listView.stopLoadMore();
					switch (msg.what) {
					case 28: {
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							ArrayList<DynamicBean> temp = (ArrayList<DynamicBean>) msg.obj;
							adapter.appendDataSource(temp);
							adapter.notifyDataSetChanged();
						}
					}
						break;
					default:
						handler.handleMessage(msg);
						break;
					}
				}
			});
		}
	};

	/**
	 * Pull-to-refresh does nothing here; load-more queries the database synchronously on the main
	 * thread, using the last row's time as a string cursor.
	 */
	private RefreshListViewListener<Feedback> systemRefreshListener = new RefreshListViewListener<Feedback>() {

		@Override
		public void onRefresh(final HuaBaBaseAdapter<Feedback> adapter, final RefreshListView listView,
				String jid) {
		}

		@Override
		public void onLoadMore(final HuaBaBaseAdapter<Feedback> adapter, final RefreshListView listView,
				String jid) {

			long time = adapter.getLastObject().getTime();

			ArrayList<Feedback> data = mDBAdapter.getFeedbackList("" + time,
					PAGE_COUNT);

			// The loading footer is stopped before the rows are appended, so it stops even when
			// the query returns no rows.
			listView.stopLoadMore();

			adapter.appendDataSource(data);
		}
	};

	private RefreshListViewListener<Comment> opusCommentRefreshListener = new RefreshListViewListener<Comment>() {

		@Override
		public void onRefresh(HuaBaBaseAdapter<Comment> adapter, RefreshListView listView, String jid) {
			/* noop */
		}

		@Override
		public void onLoadMore(HuaBaBaseAdapter<Comment> adapter, RefreshListView listView, String jid) {

			// Comments are paged by the last comment's time in the same way as system messages.
			long time = adapter.getLastObject().getCommentTime();

			ArrayList<Comment> temp = mDBAdapter.queryNoteComment("" + time,
					String.valueOf(PAGE_COUNT));

			listView.stopLoadMore();

			adapter.appendDataSource(temp);
		}
	};

	private RefreshListViewListener<LabelReplyBean> forumReplyRefreshListener = new RefreshListViewListener<LabelReplyBean>() {

		@Override
		public void onRefresh(HuaBaBaseAdapter<LabelReplyBean> adapter, RefreshListView listView, String jid) {
			/* noop */
		}

		@Override
		public void onLoadMore(HuaBaBaseAdapter<LabelReplyBean> adapter, RefreshListView listView, String jid) {
			// Same paging as comments, keyed on the last reply's time.
			long time = adapter.getLastObject().getReplyCreateTime();
			// Same paging as comments, keyed on the last reply's time.
			ArrayList<LabelReplyBean> temp = mDBAdapter.queryForumReply("" + time,
					String.valueOf(PAGE_COUNT));
			listView.stopLoadMore();
			adapter.appendDataSource(temp);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_list);
		// 当前登录账号
		mjid = HuabaApplication.mSettings.getString("account_username", "");
		// autoRegisterOrLogin returns an account to use now; handler message 42 later re-reads the
		// stored username once registration finishes.
		if (PGUtil.isStringNull(mjid)) {
			// 用户未注册,自动注册
			mjid = ReqUtil.autoRegisterOrLogin(this, handler);
		}
		// Must come before initResource, which queries this adapter for the first pages.
		mDBAdapter = DBAdapter.getInstance(this);
		ExitApplication.getInstance().addActivity(this);
		initResource();
		// Guard so the bind happens at most once per instance; onDestroy clears the flag after
		// unbinding.
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mServConn,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Wires the tab buttons, loads the first page of each local list, builds the pager and then
	 * selects the starting page.
	 */
	private void initResource() {
		findViewById(R.id.dynbut).setOnClickListener(this);
		findViewById(R.id.midbut).setOnClickListener(this);
		findViewById(R.id.rightbut).setOnClickListener(this);
		findViewById(R.id.forumbut).setOnClickListener(this);
		forumtitle = (RelativeLayout) findViewById(R.id.forumtitle);
		mForumNum = (TextView) findViewById(R.id.forum_msg_num);
		dyntitle = (RelativeLayout) findViewById(R.id.dyntitle);
		righttitle = (RelativeLayout) findViewById(R.id.righttitle);
		midtitle = (RelativeLayout) findViewById(R.id.midtitle);
		mCommentNum = (TextView) this.findViewById(R.id.comment_msg_num);
		mSystemNum = (TextView) this.findViewById(R.id.system_msg_num);
		dynamicAdapter = new DynamicAdapter<DynamicBean>(
				MessageList.this, mAllDynamicList);
		// Using the current time as the cursor returns the newest PAGE_COUNT rows.
		mSystemList = mDBAdapter.getFeedbackList(String.valueOf(System
				.currentTimeMillis()), PAGE_COUNT);

		mCommentList = mDBAdapter.queryNoteComment(String.valueOf(System
				.currentTimeMillis()), String.valueOf(PAGE_COUNT));
		mAllComList = new ArrayList<Comment>();
		// The comment query can return null; mAllComList then starts empty while the adapter gets
		// the null list.
		if (mCommentList != null) {
			mAllComList.addAll(mCommentList);
		}
		mIndicatorLine = (ImageView) findViewById(R.id.tab_bottom_indicator_line);
		findViewById(R.id.top_left_btn).setOnClickListener(this);

		initViewPager();

		boolean iss = false;
		if (getIntent().getExtras() != null) {
			iss = getIntent().getExtras().getBoolean("issystem", false);
		}
		// Start page example: systemNum 3 and commentNum 1 opens system messages; systemNum 0 and
		// commentNum 2 opens comments; both 0 opens the dynamic page. A tie such as 2 and 2 opens
		// comments, and the "issystem" extra forces system messages.
		if (iss || PGUtil.systemNum > PGUtil.commentNum) {
			// 系统消息
			mMsgType = 2;
			mCurPageIndex = 2;
		} else {
			// 评论
			if (PGUtil.commentNum > 0) {
				mMsgType = 1;
				mCurPageIndex = 1;
			} else { // 贴吧
				mMsgType = 0;
				mCurPageIndex = 0;
			}
		}

		mFlipViewPager.setCurrentItem(mCurPageIndex);
		// Delayed so that the tab views have been laid out; setIcon reads getLeft and getWidth,
		// which are 0 before layout and would put the indicator at the far left with no width.
		mIndicatorLine.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 500 毫秒后更新图标的位置
				setIcon(mCurPageIndex);

			}
		}, 500);
	}

	/** 初始化滑动页面 */
	public void initViewPager() {
		// Builds one HuabaListFragment per page, gives each the account jid, the shared click
		// listener, a paging callback and its adapter, and then attaches them to the pager.
		mFlipViewPager = (ViewPager) findViewById(R.id.message_view_pager);

		// 动态
		HuabaListFragment<DynamicBean> attentionFragment = new HuabaListFragment<DynamicBean>(HuaBarPageType.PAGE_TYPE_MESSAGE_ATTENTIAON);

		// 评论
		HuabaListFragment<Comment> opusFragment = new HuabaListFragment<Comment>(HuaBarPageType.PAGE_TYPE_MESSAGE_OPUS);

		// 系统消息
		HuabaListFragment<Feedback> systemFragment = new HuabaListFragment<Feedback>(HuaBarPageType.PAGE_TYPE_MESSAGE_SYSTEM);

		// The add order fixes the page indices. The broadcast receiver fetches fragments 1, 2 and 3
		// by index.
		mFragmentList.add(attentionFragment);

		mFragmentList.add(opusFragment);

		mFragmentList.add(systemFragment);

		// 贴吧回复
		HuabaListFragment<LabelReplyBean> forumFragment = new HuabaListFragment<LabelReplyBean>(HuaBarPageType.PAGE_TYPE_MESSAGE_FORUM);
		mFragmentList.add(forumFragment);
		forumFragment.setJid(mjid);
		forumFragment.setOnItemClickListener(refreshListItemClickListener);
		forumFragment.setRefreshListCallback(forumReplyRefreshListener);
		// The forum adapter is seeded straight from the database, not from a field, so the
		// receiver reloads it through the fragment.
		mForumReplyAdapter = new ForumReplyAdapter<LabelReplyBean>(MessageList.this);
		mForumReplyAdapter.setDataSource(mDBAdapter.queryForumReply(String.valueOf(System
				.currentTimeMillis()), String.valueOf(PAGE_COUNT)));
		forumFragment.setAdapter(mForumReplyAdapter);

		attentionFragment.setJid(mjid);

		opusFragment.setJid(mjid);

		systemFragment.setJid(mjid);

		attentionFragment.setOnItemClickListener(refreshListItemClickListener);

		opusFragment.setOnItemClickListener(refreshListItemClickListener);

		systemFragment.setOnItemClickListener(refreshListItemClickListener);

		attentionFragment.setAdapter(dynamicAdapter);

		attentionFragment.setRefreshListCallback(dynamicRefreshListener);

		opusFragment.setRefreshListCallback(opusCommentRefreshListener);

		systemFragment.setRefreshListCallback(systemRefreshListener);

		// The comment adapter takes mCommentList as loaded by initResource, which may be null.
		mCommentMesAdapter = new CommentMesAdapter<Comment>(MessageList.this);
		mCommentMesAdapter.setDataSource(mCommentList);
		opusFragment.setAdapter(mCommentMesAdapter);

		mSystemMesAdapter = new SystemMesAdapter<Feedback>(MessageList.this);
		mSystemMesAdapter.setDataSource(mSystemList);
		Log.i(TAG, "-----PGUtil.systemNum-->" + PGUtil.systemNum);
		// The unread count is handed over before setIcon(2) can reset PGUtil.systemNum, so the
		// adapter still knows how many rows are new.
		mSystemMesAdapter.setSystemUnReadNum(PGUtil.systemNum);
		systemFragment.setAdapter(mSystemMesAdapter);

		mFlipViewPager.setAdapter(new HuaBarFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList));

		mFlipViewPager
				.setOnPageChangeListener(new MyOnPageChangeListener());

		// The limit equals the page count, so all four fragments stay alive and keep their lists
		// while the user swipes.
		mFlipViewPager.setOffscreenPageLimit(mFragmentList.size());

	}

	/**
	 * Touch-down coordinates kept for the matching ACTION_UP in onTouch.
	 */
	private float x = 0, y = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下时获取x,y坐标值
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float midX = Math.abs(event.getX() - x);
			float midY = Math.abs(event.getY() - y);

			if (midX > midY) { // 横向滑动
				// 向右滑动,切到上一页
				if (event.getX() - x > (HuabaApplication.getmScreenWidth() / 4)) {
					if (mMsgType != 0) {
						if (mMsgType == 1) {
							mMsgType = 0;
							setIcon(0);
						} else if (mMsgType == 2) {
							mMsgType = 1;
							setIcon(1);
						}

					}

				} else if (x - event.getX() > (HuabaApplication
						.getmScreenWidth() / 4)) { // 向左滑动,切到下一页

					if (mMsgType == 0) {
						mMsgType = 1;
						setIcon(1);
					} else if (mMsgType == 1) {
						mMsgType = 2;
						setIcon(2);
					}

				}
			}

			break;
		}
		return false;
	}

	/**
	 * Sends the response to the activity handler, whose case 28 replaces mAllDynamicList; the
	 * overload below sends it to the caller's handler.
	 */
	private void reqDynamicData(int id) {
		HttpManager.getInstance().getNewsList(handler, mjid, id);
	}

	private void reqDynamicData(int id, Handler tmpHandler) {
		HttpManager.getInstance().getNewsList(tmpHandler, mjid, id);
	}

	/**
	 * Shared receiver for results from HttpManager, auto-registration, the progress dialog and the
	 * refresh callbacks' forwarded messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 42: // 自动注册后更新账号
				mjid = HuabaApplication.mSettings.getString(
						"account_username", "");
				break;
			case 1:
				// Message 1 only raises the shared system counter; the badge shows the new value
				// on the next onResume or broadcast.
				PGUtil.systemNum++;
				break;
			case 2:
				mCommentMesAdapter.notifyDataSetChanged();
				break;
			case 3:
				mSystemMesAdapter.notifyDataSetChanged();
				break;
			case 26:
				if (msg.arg1 == 1) {
					PGUtil.showToast(MessageList.this,
							R.string.reply_success);
				} else {
					PGUtil.showToast(MessageList.this,
							R.string.reply_failed);
				}
				break;
			case 28: // 网络数据返回
				// Cleared first, so a response with a null obj leaves the dynamic page empty
				// instead of keeping stale rows.
				mAllDynamicList.clear();
				PGUtil.dismissProgressDialog();
				// Drops any pending message 1000, whose only effect is to dismiss the progress
				// dialog that has just been dismissed.
				removeMessages(1000);
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<DynamicBean> temp = (ArrayList<DynamicBean>) msg.obj;
					mAllDynamicList.addAll(temp);
				}
				if (dynamicAdapter != null) {
					dynamicAdapter.setDataSource(mAllDynamicList);
					dynamicAdapter.notifyDataSetChanged();
				}
				break;
			case 200:
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(MessageList.this,
						R.string.service_unavailable);
				break;
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			case 9:
				PGUtil.showToast(MessageList.this,
						R.string.refresh_failed);
				break;
			}
		}

	};

	/**
	 * Each action reloads the newest page of its list from the database into the fragment at its
	 * fixed index. If the user is on that page, items are marked read and the counter is zeroed;
	 * otherwise the badge shows the count.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "action=" + intent.getAction());
			if ("chang.have.comment.message".equals(intent.getAction())) {

				mCommentList = mDBAdapter
						.queryNoteComment(String.valueOf(System
								.currentTimeMillis()), String
								.valueOf(PAGE_COUNT));

				// Kept in step with the fragment's new data so the operation menu reads the same
				// rows.
				mAllComList.clear();
				mAllComList.addAll(mCommentList);

				@SuppressWarnings("unchecked")
				HuabaListFragment<Comment> commentFragment = (HuabaListFragment<Comment>) mFragmentList
						.get(1);
				commentFragment.setDataSource(mCommentList);
				// The user is already looking at comments, so new ones are marked read at once
				// instead of raising the badge.
				if (mMsgType == 1) { // 如果正在评论页
					mDBAdapter.makeCommentRead();
					PGUtil.commentNum = 0;
				} else {
					PGUtil.commentNum = mDBAdapter
							.queryNewCommentNumber();
					if (PGUtil.commentNum > 0) {
						mCommentNum.setVisibility(View.VISIBLE);
						mCommentNum.setText(PGUtil.commentNum + "");
					} else {
						mCommentNum.setVisibility(View.INVISIBLE);
					}
					mIsCommentAll = false;
				}
			} else if ("chang.system.action".equals(intent.getAction())) { // 系统消息通知
				Log.i(TAG, "-------num:" + PGUtil.systemNum);
				// The old list object is emptied before the field points at the new query result,
				// which is what the fragment receives.
				mSystemList.clear();
				mSystemList = mDBAdapter.getFeedbackList(String
						.valueOf(System.currentTimeMillis()), PAGE_COUNT);
				Log.i(TAG, "------mSystemList.count:" + mSystemList.size());
				@SuppressWarnings("unchecked")
				HuabaListFragment<Feedback> commentFragment = (HuabaListFragment<Feedback>) mFragmentList
						.get(2);
				// Uses the counter before the branch below may zero it, so new rows can still be
				// told apart.
				mSystemMesAdapter.setSystemUnReadNum(PGUtil.systemNum);
				commentFragment.setDataSource(mSystemList);

				if (mMsgType == 2) { // 如果正在系统消息页

					PGUtil.systemNum = 0;
				} else {
					if (PGUtil.systemNum > 0) {
						mSystemNum.setVisibility(View.VISIBLE);
						mSystemNum.setText(PGUtil.systemNum + "");
					} else {
						mSystemNum.setVisibility(View.INVISIBLE);
					}
					mIsSystemAll = false;
				}
			} else if ("chang.have.forum.reply".equals(intent.getAction())) { // 贴吧回复
				@SuppressWarnings("unchecked")
				HuabaListFragment<LabelReplyBean> forumFragment = (HuabaListFragment<LabelReplyBean>) mFragmentList
						.get(3);
				forumFragment.setDataSource(mDBAdapter.queryForumReply(String.valueOf(System
						.currentTimeMillis()), String.valueOf(PAGE_COUNT)));
				if (mMsgType == 3) { // 如果正在贴吧回复页
					mDBAdapter.makeForumReplyRead();
					PGUtil.forumReplyNum = 0;
				} else {
					PGUtil.forumReplyNum = mDBAdapter.queryForumReplyNumber();
					// The count text is set even when the badge is hidden, so it holds the latest
					// value either way.
					mForumNum.setVisibility(PGUtil.forumReplyNum > 0 ? View.VISIBLE : View.INVISIBLE);
					mForumNum.setText(PGUtil.forumReplyNum + "");
				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.have.comment.message");
		filter.addAction("chang.have.forum.reply");
		filter.addAction("chang.system.action");
		registerReceiver(myReceiver, filter);
		Log.e(TAG, "onResume PGUtil.commentNum==" + PGUtil.commentNum);
		if (PGUtil.systemNum > 0) {
			mSystemNum.setVisibility(View.VISIBLE);
			mSystemNum.setText(PGUtil.systemNum + "");
		}
		if (PGUtil.commentNum > 0) {
			mCommentNum.setVisibility(View.VISIBLE);
			mCommentNum.setText(PGUtil.commentNum + "");
		}
		if (PGUtil.forumReplyNum > 0) {
			mForumNum.setVisibility(View.VISIBLE);
			mForumNum.setText(PGUtil.forumReplyNum + "");
		}
		setIcon(mCurPageIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the registerReceiver in onResume; each pause must follow a resume, or
		// unregisterReceiver throws IllegalArgumentException.
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
		// Unbinds only if bindService succeeded in onCreate; resetting the flag keeps a second
		// call from unbinding twice.
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn://左上角返回
			finish();
			break;
		case R.id.dynbut:
			if (mMsgType != 0) {
				mMsgType = 0;
				setIcon(0);

			}
			mFlipViewPager.setCurrentItem(0, false);
			break;
		case R.id.midbut:
			if (mMsgType != 1) {
				mMsgType = 1;
				setIcon(1);

			}
			mFlipViewPager.setCurrentItem(1, false);
			break;
		case R.id.rightbut:
			if (mMsgType != 2) {
				mMsgType = 2;
				setIcon(2);

			}
			mFlipViewPager.setCurrentItem(2, false);
			break;
		case R.id.forumbut:
			if (mMsgType != 3) {
				mMsgType = 3;
				setIcon(3);

			}
			mFlipViewPager.setCurrentItem(3, false);
			break;
		}

	}

	/**
	 * 将long 型时间转化为制定格式
	 * 
	 * @param time
	 * @return
	 */
	private String formatRefreshTime(long time) {
		// Formats in the default time zone and drops the year; for example a timestamp on the
		// fifth of March at 14:07:09 becomes "03-05 14:07:09".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads system messages only when the shared counter says there are unread ones, since
		// broadcasts were not received while stopped.
		if (PGUtil.systemNum > 0) {
			mSystemList = mDBAdapter.getFeedbackList(String
					.valueOf(System.currentTimeMillis()), PAGE_COUNT);
			if (mSystemMesAdapter != null) {
				mSystemMesAdapter.setDataSource(mSystemList);
				mSystemMesAdapter.notifyDataSetChanged();
			}
		}
		// The same for comments; mAllComList is rebuilt together with the adapter's list so click
		// positions still match.
		if (PGUtil.commentNum > 0) {
			mAllComList.clear();
			mCommentList = mDBAdapter
					.queryNoteComment(String.valueOf(System
							.currentTimeMillis()), String
							.valueOf(PAGE_COUNT));
			mAllComList.addAll(mCommentList);
			if (mCommentMesAdapter != null) {
				mCommentMesAdapter.setDataSource(mCommentList);
				mCommentMesAdapter.notifyDataSetChanged();
			}
		}
	}

	private void dismissOperateDialog() {
		// The reference is cleared only when the dialog was showing; otherwise the old instance
		// stays in the field until the next showGuideDialog replaces it.
		if (operateDialog != null && operateDialog.isShowing()) {
			operateDialog.dismiss();
			operateDialog = null;
		}
	}

	private void showGuideDialog(int type, int position) {
		operateDialog = new ListDialog(this);
		// Only type 1 builds a menu: row 0 holds the icons and row 1 the labels, and their column
		// order (reply, open note, user info, copy) matches the cases in OperateItemListener. Any
		// other type passes a null list.
		int[][] list = null;
		if (type == 1) {
			list = new int[][] {
					{ R.drawable.reply_comment, R.drawable.open_file,
							R.drawable.user_info, R.drawable.copy_reply_content },
					{ R.string.reply_comment, R.string.read_note,
							R.string.user_info, R.string.copy_reply_content } };
		}
		
		operateDialog.setOperate(list, new OperateItemListener(type, position));
	}

	/**
	 * Remembers the comment position from the moment the menu opened; each case checks it against
	 * mAllComList, since the receiver may have shortened the list since then.
	 */
	class OperateItemListener implements OnItemClickListener {
		private int type, position;

		public OperateItemListener(int t, int p) {
			this.type = t;
			this.position = p;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which,
				long id) {
			dismissOperateDialog();
			switch (which) {
			case 0: {
				// 回复评论
				int title = R.string.reply_comment;
				if (position < mAllComList.size()) {
					Comment c = mAllComList.get(position);
					String hint = "@" + c.getCommentAuthor() + ": ";
					// A non-zero note id selects the HTTP note path in showReplyCommentDialog,
					// with label id 0.
					showReplyCommentDialog(c.getNoteId(), 0, c
							.getCommentAuthorId(), hint, title);
				}
			}
				break;
			case 1:
				//查看原帖
				if (position < mAllComList.size()) {
					Intent intent = new Intent();
					intent.setClass(MessageList.this, NoteInfoActivity.class);
					intent.putExtra("jid", mAllComList.get(position)
							.getCommentAuthorId());
					intent.putExtra("noteType", mAllComList.get(position)
							.getNoteType());
					intent.putExtra("noteId", mAllComList.get(position)
							.getNoteId());
					MessageList.this.startActivity(intent);
				}
				break;
			case 2:
				//查看用户信息
			{
				Intent intent_friend = new Intent();
				intent_friend.setClass(MessageList.this,
						PersonalPageActivity.class);
				// When the position is out of range, the personal page still opens, but without a
				// jid extra.
				if (position < mAllComList.size()) {
					intent_friend.putExtra("jid", mAllComList.get(position)
							.getCommentAuthorId());
				}
				intent_friend.putExtra("addfriend", true);
				MessageList.this.startActivity(intent_friend);
			}
				break;
			case 3: {
				//复制评论内容
				ClipboardManager cmb = (ClipboardManager) MessageList.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (position < mAllComList.size()) {
					// Users whose stored grade is below 3 (0 when unset) get an empty string
					// copied in place of the comment text.
					if (HuabaApplication.mSettings
							.getInt("my_grade", 0) < 3) {
						cmb.setText("");
					} else {
						cmb.setText(mAllComList.get(position)
								.getCommentContent());
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	private void showReplyCommentDialog(final int mNoteId, final int labelId,
			final String mToJID, final String hint, final int title) {
		replyCommentDialog = new CommonDialog(this);
		replyCommentDialog.setTitle(title);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.note_comment_reply, null);
		View mConfirmBtn = contentView.findViewById(R.id.comment_confirm_button);
		final EditText mCommentEdit = (EditText) contentView
				.findViewById(R.id.comment_content_edit);
		final String mNickName = PGUtil.getNickName(HuabaApplication.mSettings);
		mCommentEdit.setHint(hint);
		PGUtil.popInputAuto(handler, mCommentEdit);
		mConfirmBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String reply = mCommentEdit.getText().toString().trim();
				if (reply == null || "".equals(reply)) {
					PGUtil.showToast(MessageList.this,
							R.string.content_not_null);
				} else {
					// The dialog is dismissed before the request is sent, so the typed text is not
					// kept if the request fails.
					if (mNoteId != 0) {
						replyCommentDialog.dismiss();
						HttpManager.getInstance().actionNote(handler, mjid,
								mNoteId, 3, mCommentEdit.getHint() + reply,
								mNickName, "", mToJID,
								3);
					} else {
						// Only the forum path rejects text that PGUtil.checkInput refuses.
						if (!PGUtil.checkInput(reply)) {
							PGUtil.showToast(MessageList.this,
									R.string.special_character);
						} else {
							try {
								// Sent only when the facade is bound and has a game adapter;
								// otherwise the dialog stays open with the text and a toast is
								// shown. RemoteException from the binder gets the same toast.
								if (ReqUtil.getInstance().isFacadeNotNull(
										mXmppFacade, MessageList.this)
										&& mXmppFacade.getGameAdapter() != null) {
									replyCommentDialog.dismiss();
									mXmppFacade.getGameAdapter().reqReplyLabel(
											labelId, 0,
											mCommentEdit.getHint() + "\n"
													+ reply, mToJID,
											mNickName, "", null);
								} else {
									PGUtil.showToast(MessageList.this,
											R.string.service_unavailable);
								}
							} catch (RemoteException e) {
								PGUtil.showToast(MessageList.this,
										R.string.service_unavailable);
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		View mCancelBtn = contentView.findViewById(R.id.comment_cancel_button);
		mCancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				replyCommentDialog.dismiss();
			}
		});
		replyCommentDialog.setContentView(contentView);
		replyCommentDialog.setCancelable(true);
		replyCommentDialog.setCanceledOnTouchOutside(true);
		replyCommentDialog.show();
	}

	/**
	 * Places the indicator under the tab for the given page and updates that page's unread state.
	 * Page 0 starts a network load when the dynamic list is empty; pages 1 and 3 mark their rows
	 * read in the database; page 2 only resets the shared counter.
	 */
	private void setIcon(int position) {
		if (position == 0) {//贴吧界面
			if (PGUtil.isListNull(mAllDynamicList)) {
				PGUtil.showProgressDialog(this, handler, R.string.loading_wait_toast);
				reqDynamicData(0);
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine
					.getLayoutParams();
			// The indicator's left margin is the tab's left plus the left offset of msg_title. For
			// example, msg_title at 20 and the tab at 240 give a margin of 260.
			params.leftMargin = dyntitle.getLeft() +

			findViewById(R.id.msg_title).getLeft();
			params.width = dyntitle.getWidth();

			mIndicatorLine.setLayoutParams(params);
		} else if (position == 1) {//评论界面
			mCommentNum.setVisibility(View.INVISIBLE);
			mSysNum = 0;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine
					.getLayoutParams();
			params.leftMargin = midtitle.getLeft()
					+ findViewById(R.id.msg_title).getLeft();
			int width = findViewById(R.id.comment_msg_num).getWidth();
			// The badge width is subtracted so the line covers only the label; for example, a
			// 180-wide tab with a 30-wide badge gives 150.
			params.width = midtitle.getWidth() - width;

			mIndicatorLine.setLayoutParams(params);
			if (PGUtil.commentNum >= 0) {
				// All comments are marked read in the database, and the cleared count is kept in
				// mComNum before the shared counter is zeroed.
				mDBAdapter.makeCommentRead();
				mComNum = PGUtil.commentNum;
				PGUtil.commentNum = 0;
			}

		} else if (position == 2) {//系统消息界面
			mSystemNum.setVisibility(View.INVISIBLE);
			mComNum = 0;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine
					.getLayoutParams();
			params.leftMargin = righttitle.getLeft()
					+ findViewById(R.id.msg_title).getLeft();
			int width = findViewById(R.id.system_msg_num).getWidth();
			params.width = righttitle.getWidth() - width;

			mIndicatorLine.setLayoutParams(params);
			// System messages are not marked read in the database here; only the shared counter is
			// reset, after its value is saved in mSysNum.
			mSysNum = PGUtil.systemNum;
			PGUtil.systemNum = 0;
		} else if (position == 3) {//贴吧回复界面
			mForumNum.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine
					.getLayoutParams();
			params.leftMargin = forumtitle.getLeft()
					+ findViewById(R.id.msg_title).getLeft();
			params.width = forumtitle.getWidth() - mForumNum.getWidth();
			mIndicatorLine.setLayoutParams(params);
			// Every stored forum reply counts as read once the page is shown.
			mDBAdapter.makeForumReplyRead();
			PGUtil.forumReplyNum = 0;
		}
	}

	private class HuaLiaoServiceConnection implements ServiceConnection {

		public HuaLiaoServiceConnection() {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the AIDL proxy; calls through it can throw RemoteException,
			// which showReplyCommentDialog catches.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mBinded stays set, because the binding remains active after the service has
			// dropped and onDestroy must still call unbindService.
			mXmppFacade = null;
		}
	}

	/**
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// 更新位置
			mCurPageIndex = position;
			// The pager's index doubles as the message type, so swipes and tab clicks leave both
			// fields on the same page.
			mMsgType = position;
			setIcon(mCurPageIndex);
			LogUtil.i("page", "onPageSelected----1-------->" + position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Here position is the page at the left edge of the visible area, so during a drag it
			// can differ from the selected page until onPageSelected corrects it.
			mCurPageIndex = position;

			LogUtil.i("page", "onPageScrolled-----2-2--arg2---->" + positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.i("page", "onPageScrollStateChanged-----3------->" + state);
		}
	}

}
