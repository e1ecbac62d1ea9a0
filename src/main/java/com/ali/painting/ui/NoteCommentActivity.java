/*
 * Shows the comments on one note, lets the user add a comment, reply to, copy or delete one, and
 * opens a commenter's profile. Pages are loaded through HttpManager, which is handed the
 * activity's handler. Note events from the registered game callback arrive in handleEvent, which
 * parses them and posts handler messages. The activity also binds a service and uses its
 * IXmppFacade for deletes and service-side paging. All changes to commentList, the adapter's only
 * data, are made inside the handler, and most rows' actions depend on mClickedComment being set by
 * a row tap first.
 */
package com.ali.painting.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.model.Comment;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.HuaLiaoConnectivity;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteCommentActivity extends BaseActivity implements View.OnClickListener, GameListener, XListView.IXListViewListener {

    /**
     * Explicit component intent for the chat service; BIND_AUTO_CREATE in onCreate starts it if it
     * is not running.
     */
    private static final Intent SERVICE_INTENT = new Intent();

    static {
	SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
    }

    private SharedPreferences mSettings;

    private View mCommentNoteBtn;

    private ProgressDialog progressDialog;

    /**
     * Author of the note, from the "jid" extra; showGuideDialog compares it with the logged-in
     * account to decide whether delete is offered.
     */
    private String mJID;
    /**
     * Defaults to 0 when the "noteId" extra is absent.
     */
    private int mNoteId;

    private XListView mListView;

    /**
     * Offset passed to reqNoteReply: reset to 0 in getFirstData, set to the current list size in
     * geneItems.
     */
    private int mCurrentNumber;

    private View mEmptyView;

    private ArrayList<Comment> commentList = new ArrayList<Comment>();

    /**
     * Filled by handleEvent and merged into commentList by handler message 1.
     */
    private ArrayList<Comment> tempList = new ArrayList<Comment>();

    private ListDialog operateDialog;

    private CommonDialog mDeleteDialog;

    private CommentAdapter mAdapter;

    /**
     * True when the last event page held exactly 20 entries; message 1 shows the load-more footer
     * only then.
     */
    private boolean mHasMore;

    /**
     * Set by a row tap; the operate menu and the delete confirm read it, so neither can run before
     * a tap.
     */
    private Comment mClickedComment;

    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a bound connection.
     */
    private boolean mBinded;

    private IXmppFacade mXmppFacade;

    private final ServiceConnection mConn = new HuaLiaoServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.comment_list);
	ExitApplication.getInstance().addActivity(this);
	// Needed for handleEvent to receive note events; onDestroy unregisters it again.
	BFProviderFactory.createBFProvider().registerCallback(this);

	mSettings = PreferenceManager.getDefaultSharedPreferences(this);
	String mJid = mSettings.getString("account_username", "");
	// With no stored account name, register or log in automatically before the user can post.
	if (PGUtil.isStringNull(mJid)) {
	    ReqUtil.autoRegisterOrLogin(this, handler);
	}

	Intent intent = getIntent();
	mNoteId = intent.getIntExtra("noteId", 0);
	mJID = intent.getStringExtra("jid");
	initResourceFromRef();
	initListView();
	PGUtil.showProgressDialog(NoteCommentActivity.this, handler, R.string.loading_wait_toast);
	// Last-reply id 0 asks for the first page; onLoadMore passes a real id for later pages.
	HttpManager.getInstance().getComList(handler, mNoteId, 0);
	if (!mBinded) {
	    mBinded = bindService(SERVICE_INTENT, mConn, Context.BIND_AUTO_CREATE);
	}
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
    protected void onStop() {
	super.onStop();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();

	// unbindService throws on a connection that was never bound, hence the flag check.
	if (mBinded) {
	    unbindService(mConn);
	    mBinded = false;
	    // onServiceDisconnected is not called on an explicit unbind, so the facade is cleared
	    // here.
	    mXmppFacade = null;
	}

	BFProviderFactory.createBFProvider().unRegisterCallback(this);
	ExitApplication.getInstance().removeActivity(this);
    }

    private void initListView() {
	mListView = (XListView) findViewById(R.id.content_list);
	mListView.setPullLoadEnable(true);
	mAdapter = new CommentAdapter();
	mListView.setAdapter(mAdapter);
	mListView.setXListViewListener(this);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only positions backed by commentList open the menu, so get() cannot throw.
		if (pos < commentList.size()) {
		    mClickedComment = commentList.get(pos);
		    showGuideDialog(mClickedComment.getCommentAuthorId(), mClickedComment.getCommentContent());
		}
	    }

	});
    }

    /**
     * Shows the custom progress view and closes it after 5000 ms on the shared timer if nothing
     * else has.
     */
    private void startProgress() {
	progressDialog = new ProgressDialog(this);
	progressDialog.show();
	progressDialog.setContentView(R.layout.comment_progress_layout);
	progressDialog.setCancelable(true);

	TimerTask timerTask = new TimerTask() {

	    public void run() {
		if (progressDialog != null && progressDialog.isShowing()) {
		    cancelProgress();
		}
	    }
	};
	PGUtil.timer.schedule(timerTask, 5000);
    }

    private void cancelProgress() {
	if (this.progressDialog != null && this.progressDialog.isShowing()) {
	    this.progressDialog.dismiss();
	}
    }

    private void initResourceFromRef() {
	PGUtil.updateTopBar(this, R.string.comment_normal, -1, -1, 0, this);
	mCommentNoteBtn = findViewById(R.id.comtent_tab);
	mCommentNoteBtn.setOnClickListener(this);
	mEmptyView = findViewById(R.id.comment_empty_view);
    }

    private void dismissOperateDialog() {
	if (operateDialog != null && operateDialog.isShowing()) {
	    operateDialog.dismiss();
	    operateDialog = null;
	}
    }

    /**
     * Row 0 holds icons and row 1 labels, matched by index to OperateClickListener's cases: 0
     * reply, 1 profile, 2 copy, 3 delete. Case 3 can be chosen only when the four-entry list is
     * used. A null mJID throws inside the try, so the menu is then not set up.
     */
    private void showGuideDialog(String aujid, String content) {
	try {
	    operateDialog = new ListDialog(this);
	    int[][] list;
	    // 有帖子管理权限或是帖子作者本人时才显示删除评论操作
	    if(!DBAdapter.getInstance(this).isPrivilegeOpened("10001") && !mJID.equals(PGUtil.checkJid(mSettings.getString("account_username", "")))){
		list = new int[][] { { R.drawable.reply_comment, R.drawable.user_info, R.drawable.copy_reply_content }, { R.string.reply_comment, R.string.user_info, R.string.copy_reply_content } };
	    } else {
		list = new int[][] { { R.drawable.reply_comment, R.drawable.user_info, R.drawable.copy_reply_content,R.drawable.delete_mes }, { R.string.reply_comment, R.string.user_info, R.string.copy_reply_content,R.string.label_del_reply } };
	    }
	    operateDialog.setOperate(list, new OperateClickListener(aujid, content));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Confirm asks the service to delete the tapped reply. The result returns as a subtype 15
     * event, which becomes handler message 2. The dialog is cancelled on both success and failure.
     */
    private void showDeleteReplyDialog() {
	mDeleteDialog = new CommonDialog(this);
	View contentView = LayoutInflater.from(this).inflate(R.layout.two_button_dialog, null);
	View confirm = contentView.findViewById(R.id.confirm_button);
	View cancel = contentView.findViewById(R.id.cancel_button);
	((TextView) contentView.findViewById(R.id.delete)).setText(R.string.delete_reply);
	confirm.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		try {

		    // The facade can be null before the service connects or after it drops.
		    if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, NoteCommentActivity.this) && mXmppFacade.getGameAdapter() != null) {
			mXmppFacade.getGameAdapter().reqDeleteNoteReply(mClickedComment.getNoteReplyId());
		    } else {
			PGUtil.showToast(NoteCommentActivity.this, R.string.service_unavailable);
		    }
		} catch (RemoteException e) {
		    PGUtil.showToast(NoteCommentActivity.this, R.string.service_unavailable);
		    e.printStackTrace();
		}

		mDeleteDialog.cancel();
	    }
	});
	cancel.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		mDeleteDialog.cancel();
	    }
	});

	mDeleteDialog.setContentView(contentView);
	mDeleteDialog.setCanceledOnTouchOutside(true);
	mDeleteDialog.setCancelable(true);
	mDeleteDialog.show();
    }

    /**
     * top_left_btn is the bar button wired to this listener by updateTopBar; comtent_tab starts a
     * new comment on the note.
     */
    public void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.top_left_btn:
	    onBackPressed();
	    break;

	case R.id.comtent_tab:
	    // An empty hint means the text is sent without an "@name: " prefix, addressed to the note
	    // author.
	    showReplyCommentDialog(mNoteId, mJID, "", R.string.note_comment);
	    break;

	default:
	    break;
	}
    }

    /**
     * Keeps the tapped comment's author id and text from when the menu was built.
     */
    class OperateClickListener implements AdapterView.OnItemClickListener {

	private String aujid;

	private String content;

	public OperateClickListener(String jid, String c) {
	    aujid = jid;
	    content = c;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    dismissOperateDialog();
	    switch (position) {
	    case 0:
		// The hint becomes the prefix of the sent text because confirm sends getHint() + reply;
		// for nickname "Bo" and reply "hi" it sends "@Bo: hi".
		String hint = "@" + mClickedComment.getCommentAuthor() + ": ";
		showReplyCommentDialog(mClickedComment.getNoteId(), mClickedComment.getCommentAuthorId(), hint, R.string.reply_comment);
		break;
	    case 1:
		Intent i = new Intent(NoteCommentActivity.this, PersonalPageActivity.class);
		i.putExtra("jid", aujid);
		i.putExtra("addfriend", true);
		startActivity(i);
		break;
	    case 2:
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
		break;
	    case 3:
		showDeleteReplyDialog();
		break;
	    default:
		break;
	    }
	}

    }

    private CommonDialog replyCommentDialog;

    /**
     * The parameter mNoteId shadows the field, so a reply uses the comment's note id. The dialog
     * stays open until handler message 26 reports success and closes it.
     */
    private void showReplyCommentDialog(final int mNoteId, final String mToJID, String hint, final int title) {
	replyCommentDialog = new CommonDialog(this);
	replyCommentDialog.setTitle(title);
	View contentView = LayoutInflater.from(this).inflate(R.layout.note_comment_reply, null);
	View mConfirmBtn = contentView.findViewById(R.id.comment_confirm_button);
	final EditText mCommentEdit = (EditText) contentView.findViewById(R.id.comment_content_edit);
	final String mNickName = PGUtil.getNickName(mSettings);
	mCommentEdit.setHint(hint);
	PGUtil.popInputAuto(handler, mCommentEdit);
	mConfirmBtn.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		// trim() makes whitespace-only input count as empty and show the content_not_null toast.
		String reply = mCommentEdit.getText().toString().trim();

		if (reply != null && !"".equals(reply)) {
		    PGUtil.showProgressDialog(NoteCommentActivity.this, handler, R.string.replying);
		    HttpManager.getInstance().actionNote(handler, mSettings.getString("account_username", ""), mNoteId, 3, mCommentEdit.getHint() + reply, mNickName, "", mToJID, 3);
		} else {
		    PGUtil.showToast(NoteCommentActivity.this, R.string.content_not_null);
		}

	    }
	});

	View mCancelBtn = contentView.findViewById(R.id.comment_cancel_button);
	mCancelBtn.setOnClickListener(new View.OnClickListener() {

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
     * Requests the first page through the service at offset 0 and time 0. A null facade throws
     * here, which the catch absorbs.
     */
    private void getFirstData() {

	try {
	    mCurrentNumber = 0;
	    startProgress();

	    if (commentList != null && !commentList.isEmpty()) {
		commentList.clear();
	    }
	    mXmppFacade.getGameAdapter().reqNoteReply(mNoteId, mCurrentNumber, 0);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Created during field initialisation on the main thread, so every case runs on the UI thread.
     * 26 handles the reply result, 1 merges an event page, 2 and 3 reload page 0, and 4 turns off
     * load-more. 1000 and 200 close the progress dialog, 29 appends an HTTP page, and 5 pages
     * through the service.
     */
    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 26:
		PGUtil.dismissProgressDialog();
		// arg1 of 1 means the reply was accepted: the list is cleared and page 0 reloaded so the
		// new comment shows.
		if (msg.arg1 == 1) {
		    commentList.clear();
		    HttpManager.getInstance().getComList(this, mNoteId, 0);
		    if (replyCommentDialog != null && replyCommentDialog.isShowing()) {
			replyCommentDialog.dismiss();
		    }
		    PGUtil.showToast(NoteCommentActivity.this, R.string.reply_success);
		} else {
		    PGUtil.showToast(NoteCommentActivity.this, R.string.reply_failed);
		}
		break;
	    case 1:
		// The footer follows mHasMore: a 20-entry page keeps it, a 7-entry page removes it. A
		// still-empty list shows mEmptyView instead.
		commentList.addAll(tempList);

		if (PGUtil.isListNull(commentList)) {
		    removeFootView();
		    mListView.setEmptyView(mEmptyView);
		} else if (mHasMore) {
		    addFootView();
		} else {
		    removeFootView();
		}

		mAdapter.notifyDataSetChanged();

		break;

	    case 2:
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
		    mDeleteDialog.cancel();
		}
		PGUtil.showToast(NoteCommentActivity.this, R.string.delete_success);
		// 删除成功后继续刷新列表
	    case 3:
		// page 0 comes again (case 29 appends it): the list starts empty
		commentList.clear();
		HttpManager.getInstance().getComList(this, mNoteId, 0);
		break;

	    case 4:
		mListView.setPullLoadEnable(false);
		mListView.removeFoot();
		break;

	    case 1000:
		PGUtil.dismissProgressDialog();
		break;
	    case 29:
		PGUtil.addFootView(mListView);
		// The page has arrived, so any queued 1000 message is dropped before the dialog is closed
		// here.
		this.removeMessages(1000);
		PGUtil.dismissProgressDialog();
		if (msg.obj != null) {
		    // msg.obj must be an ArrayList<Comment>, or the cast throws ClassCastException.
		    ArrayList<Comment> temp = (ArrayList<Comment>) msg.obj;
		    commentList.addAll(temp);
		}
		if (mAdapter != null) {
		    mAdapter.notifyDataSetChanged();
		}
		break;
	    case 200:
		PGUtil.addFootView(mListView);
		this.removeMessages(1000);
		PGUtil.dismissProgressDialog();
		PGUtil.showToast(NoteCommentActivity.this, R.string.service_unavailable);
		break;

	    case 5:
		geneItems();
		break;

	    default:
		break;
	    }

	}

    };

    @Override
    public void handleEvent(GameResponse gResponse) {
	int event = gResponse.event;
	try {
	    if (JsonContentMgr.BUSI_TYPE_NOTE !=  event) {
		return;
	    }
	    int subtype = gResponse.jsonContent.getInt("subtype");
	    if (6 == subtype) {
		cancelProgress();

		JSONArray qlist = gResponse.jsonContent.getJSONArray("relist");
		int number = qlist.length();
		// 20 is the full page size: 20 entries mean more may follow, 19 mean the end was reached.
		mHasMore = (number == 20);
		if (tempList != null && !tempList.isEmpty()) {
		    tempList.clear();
		}
		for (int i = 0; i < number; i++) {
		    JSONObject ject = qlist.getJSONObject(i);
		    Comment comment = new Comment();
		    comment.setCommentAuthor(ject.getString("nickname"));
		    comment.setCommentAuthorId(ject.getString("vsjid"));
		    comment.setCommentContent(ject.getString("ctext"));
		    comment.setCommentTime(ject.getLong("comtime"));
		    // "id" is optional; without it the comment keeps Comment's default reply id.
		    if (ject.has("id")) {
			comment.setNoteReplyId(ject.getInt("id"));
		    }
		    comment.setNoteId(mNoteId);
		    tempList.add(comment);
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = number;
		handler.sendMessage(msg);
	    } else if (15 == subtype) {
		handler.sendEmptyMessage(2);
	    }else if (4 == subtype) {
		if(gResponse.jsonContent.getInt("actiontype") == 3){
		    handler.sendEmptyMessage(3);
		}
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Reads commentList directly, so every change must be followed by notifyDataSetChanged.
     * getItem returns the position, not the Comment.
     */
    private class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public CommentAdapter() {
	    inflater = getLayoutInflater();
	}

	public int getCount() {
	    return commentList.size();
	}

	public Object getItem(int position) {
	    return position;
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder;
	    // Rows are recycled through the ViewHolder tag, so findViewById runs only when a row is
	    // first inflated.
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.comment_list_item, null);
		viewHolder = new ViewHolder();
		viewHolder.comment_author = (TextView) convertView.findViewById(R.id.comment_author);
		viewHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
		viewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
		convertView.setTag(viewHolder);
	    } else {
		viewHolder = (ViewHolder) convertView.getTag();
	    }

	    long data = commentList.get(position).getCommentTime();

	    viewHolder.comment_author.setText(commentList.get(position).getCommentAuthor());
	    viewHolder.comment_time.setText(PGUtil.parseTime(data));
	    viewHolder.comment_content.setText(commentList.get(position).getCommentContent());
	    return convertView;
	}

	private class ViewHolder {
	    TextView comment_author;
	    TextView comment_time;
	    TextView comment_content;
	}
    }

    // XListView 下属逻辑：

    private void addFootView() {
	// Removes the footer before adding it again, so the add starts from a list without a footer
	// and ends with load-more enabled.
	mListView.stopLoadMore();
	mListView.setPullLoadEnable(false);
	mListView.removeFoot();
	mListView.setPullLoadEnable(true);
	mListView.addFoot();
    }

    private void removeFootView() {
	// Load-more is disabled and stopped, so pulling can no longer call onLoadMore.
	mListView.setPullLoadEnable(false);
	mListView.removeFoot();
	mListView.stopLoadMore();
    }

    public void onLoadMore() {
	if(!PGUtil.isListNull(commentList)){
	    // The last comment's reply id is the cursor for the next page; with a last id of 512 the
	    // call is getComList(handler, mNoteId, 512). An empty list requests nothing.
	    int visid = commentList.get(commentList.size()-1).getNoteReplyId();
	    HttpManager.getInstance().getComList(handler, mNoteId, visid);
	}
    }

    private void geneItems() {
	if (mXmppFacade == null || !HuaLiaoConnectivity.isConnected(this)) {
	    return;
	}

	// Requires a non-empty list: the offset is its size, and the time comes from its last entry.
	mCurrentNumber = commentList.size();
	long time = commentList.get(mCurrentNumber - 1).getCommentTime();
	try {
	    mXmppFacade.getGameAdapter().reqNoteReply(mNoteId, mCurrentNumber, time);
	} catch (RemoteException e) {
	    Toast.makeText(this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
	    e.printStackTrace();
	} catch (NullPointerException e) {
	    Toast.makeText(this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
	    e.printStackTrace();
	}
    }

    /**
     * The facade is null until onServiceConnected runs and again after a disconnect, so callers
     * must check it.
     */
    private class HuaLiaoServiceConnection implements ServiceConnection {

	public HuaLiaoServiceConnection() {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    mXmppFacade = IXmppFacade.Stub.asInterface(service);
	    if (mXmppFacade == null) {
	    }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	    mXmppFacade = null;
	}

    }
}
