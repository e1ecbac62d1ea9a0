/*
 * Shows the signed-in user's friend roster, taken from a bound chat service, as a list grouped by
 * roster group. In onResume the activity binds to the service when the network is up.
 * onServiceConnected builds mListGroup and mContactOnGroup, shows the "all contacts" group and
 * registers a roster listener. The listener keeps the per-group lists current and posts every
 * change to the displayed list through mHandler. onPause undoes all of this in reverse. A
 * broadcast receiver refreshes the unread-message badge and restarts a login task on reconnect.
 * Row buttons open dialogs that delete a friend or store a local remark for them.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.Remark;
import com.ali.painting.service.Contact;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.PresenceAdapter;
import com.ali.painting.service.aidl.IHuaLiaoRosterListener;
import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.HuaLiaoConnectivity;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SortedList;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class FriendList extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FriendList";

	private LayoutInflater mInflater;
	private ListView mListView;
	private View mFriendContentLayout;
	private TextView friend_num;
	private View mEmptyView;
	private DBAdapter mDBAdapter;
	private CommonDialog mDeleteDialog;
	private CommonDialog mEditRemarkDialog;
	private EditText mRemarkEdit;
	/**
	 * List the adapter shows. After binding it is the very object stored in mContactOnGroup for
	 * mSelectedGroup, so changing one changes the other. A filter result replaces it with a
	 * detached list until buildContactList runs again.
	 */
	private List<Contact> mListContact;

	private Contact mSelectedContact;
	/**
	 * Key of the group being shown. The listener methods call equals on it, so they expect
	 * buildContactList to have set it first.
	 */
	private String mSelectedGroup;

	private final HuaLiaoContactList mAdapterContactList = new HuaLiaoContactList();
	/**
	 * Ordered as the "all contacts" entry, then the sorted roster group names, then the "no group"
	 * entry last. Insertions use size() - 1 and cleanBannerGroup trims only the middle, so both
	 * special entries stay at the ends.
	 */
	private final List<String> mListGroup = new ArrayList<String>();
	/**
	 * Maps each group name, plus the two special names, to its contacts. After makeSortedList
	 * every value is a SortedList using mComparator.
	 */
	private final Map<String, List<Contact>> mContactOnGroup = new HashMap<String, List<Contact>>();

	private IRoster mRoster;
	private final Handler mHandler = new Handler();
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	/**
	 * Separates a nickname from a signature inside one name string. For name + SPLIT_TAG + sign,
	 * getName returns name and getStatusText returns sign.
	 */
	private static final String SPLIT_TAG = "#*#**#*#";
	private final ComparatorContactListByStatusAndName<Contact> mComparator = new ComparatorContactListByStatusAndName<Contact>();

	private final HuaLiaoRosterListener mHuaLiaoRosterListener = new HuaLiaoRosterListener();

	private int screenWidth = 0;
	private int screenHeight = 0;
	private TextView mMsgNumText;

	/**
	 * Explicit component intent. It is used both to bind in onResume and to start the service once
	 * the login task succeeds.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.ali.painting",
				"com.ali.painting.HuaLiaoService"));
	}

	private IXmppFacade mXmppFacade;
	private SharedPreferences mSettings;
	Intent intent;
	/**
	 * True only while a bind is held. It stops onResume from binding twice and is cleared on
	 * unbind and on disconnect.
	 */
	private boolean mBinded;

	private int onlineNum = 0;
	private int adapterNum = 0;

	/**
	 * Only message 2, sent by MyTask after a successful login, shows a toast. Message 1, sent from
	 * onResume, falls into default and does nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:

				PGUtil.showToast(mContext, R.string.network_success);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Registered in onResume and unregistered in onPause, so it reacts only while the activity is
	 * in the foreground.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			Log.i(TAG, "action=" + data.getAction());
			if ("chang.system.action".equals(data.getAction())) {
				ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, mContext);
			} 
			else if("HuaLiaoConnectionReconnect".equals(data.getAction())){
				startTask();
			} 
			else if ("chang.have.comment.message".equals(data.getAction())) {
				int commentNum = mDBAdapter.queryNewCommentNumber();
				// The badge is the sum of three counts, with the comment count read fresh from the
				// database. For example, systemNum 1, 2 new comments and forumReplyNum 0 give "3";
				// a sum of 0 hides the badge.
				int allNum = PGUtil.systemNum + commentNum + PGUtil.forumReplyNum;
				if (allNum > 0) {
					mMsgNumText.setVisibility(View.VISIBLE);
					mMsgNumText.setText(allNum + "");
				} else {
					mMsgNumText.setVisibility(View.GONE);
				}
			} else if ("chang.have.forum.reply".equals(data.getAction())) {
				int forumNum = mDBAdapter.queryForumReplyNumber();
				int allNum = PGUtil.systemNum + PGUtil.commentNum + forumNum;
				if (allNum > 0) {
					mMsgNumText.setVisibility(View.VISIBLE);
					mMsgNumText.setText(allNum + "");
				} else {
					mMsgNumText.setVisibility(View.GONE);
				}
			}
		}
	};

	private final Context mContext = this;
	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;
	
	/**
	 * An AsyncTask can execute only once, so a task is reused only while still PENDING. If the
	 * facade check fails, the task stays pending and is run by a later call.
	 */
	public void startTask(){
		if (mTask == null) {
			mTask = new MyTask();
		}
		if(mTask.getStatus() == AsyncTask.Status.PENDING && ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, mContext))
			mTask=mTask.execute(mXmppFacade);
	}
	
	/**
	 * Cancels a task that has not finished and always drops the reference, so the next startTask
	 * builds a new MyTask.
	 */
	public void stopTask(){
		Log.i(TAG, "stopTask-------mTask:"+mTask);
		if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED){
			Log.i(TAG, "----------start mTask.cancel-----------");
			mTask.cancel(true);
		}
		mTask=null;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);

		setContentView(R.layout.friendlist);
		ExitApplication.getInstance().addActivity(this);
		mDBAdapter = DBAdapter.getInstance(this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		mInflater = getLayoutInflater();
		// Starts with an empty list so the adapter's getCount works before the service connects.
		mListContact = new ArrayList<Contact>();

		initResourceFromRef();

		mListView.setEmptyView(mEmptyView);
		mListView.setAdapter(mAdapterContactList);
		setNumText();
	}

	private void initResourceFromRef() {
		PGUtil.updateTopBar(this, R.string.friends_list, 0, -1, -1, this);
		mFriendContentLayout = findViewById(R.id.friend_content_layout);
		friend_num = (TextView) findViewById(R.id.friend_num);
		mListView = (ListView) findViewById(R.id.contactlist);
		mEmptyView = findViewById(R.id.empty_view);
		mMsgNumText = (TextView) findViewById(R.id.msg_num);

	}

	/**
	 * Does nothing without the counter view. Otherwise it formats the online count and the total;
	 * statuses 0, 100 and 500 show 1 online of 3.
	 */
	private void setNumText() {
		if (friend_num != null && mListContact != null) {
			onlineNum = 0;
			for (int i = 0; i < mListContact.size(); i++) {
				int status = mListContact.get(i).getStatus();
				// The online contacts of the shown list are counted each time: any status other
				// than 0 or 100 is online, however many presences a friend sends.
				if (status != 100 && status != 0) {
					onlineNum++;
				}
			}
			friend_num.setText(getResources().getString(R.string.friend_num_str,
					onlineNum, mListContact.size()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		handler.sendEmptyMessage(1);

		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("chang.system.action");
		itFilter.addAction("HuaLiaoConnectionReconnect");
		itFilter.addAction("chang.have.comment.message");
		itFilter.addAction("chang.have.forum.reply");
		registerReceiver(myReceiver, itFilter);
		
		// The result of bindService is stored, so a failed bind leaves mBinded false and the next
		// onResume tries again.
		if(HuaLiaoConnectivity.isConnected(getApplicationContext()) && !mBinded){
			mBinded = bindService(SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		unregisterReceiver(myReceiver);

		Log.i(TAG, "onPause");
		// The listener is removed before unbinding so the service stops calling back. mRoster is
		// set to null, which makes getView and setNickAndSign skip their remote calls.
		try {
			if (mRoster != null) {
				mRoster.removeRosterListener(mHuaLiaoRosterListener);
				mRoster = null;
			}
		} catch (RemoteException e) {
			Log.d("ContactList", "Remote exception", e);
		}
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		
		// Cleared so that startTask and the receiver find no facade while the activity is paused.
		mXmppFacade=null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ExitApplication.getInstance().removeActivity(this);
		Log.i(TAG, "onDestroy");
		AsyncImageLoader.getInstance().release();
	}

	/**
	 * listener for system's events. if the system starts to add or modify or
	 * delete contacts then this Listener will receive this events and apply
	 * these changes to the map of groups and the list of contacts from that
	 * groups.
	 */
	private class HuaLiaoRosterListener extends IHuaLiaoRosterListener.Stub {

		/**
		 * A contact counts as visible unless the show_offline_contacts preference is true and its
		 * status is not online. Hidden contacts are added to no list.
		 */
		@Override
		public void onEntriesAdded(List<String> addresses)
				throws RemoteException {
			boolean hideDisconnected = mSettings.getBoolean(
					"show_offline_contacts", false);
			for (String newName : addresses) {
				Contact contact = mRoster.getContact(newName);
				boolean visible;
				if (!hideDisconnected
						|| com.ali.painting.utils.Status
								.statusOnline(contact.getStatus())) {
					visible = true;
				} else {
					visible = false;
				}

				List<String> groups = contact.getGroups();
				if (visible) {
					for (String group : groups) {
						// adding to groups list map if not exist before
						if (!mListGroup.contains(group)) {
							// Inserts before the last entry so "no group" stays last. This relies
							// on mListGroup already holding that entry, as onServiceConnected
							// builds it.
							mListGroup.add(mListGroup.size() - 1, group);
							List<Contact> tmplist = new SortedList<Contact>(
									new LinkedList<Contact>(), mComparator);
							mContactOnGroup.put(group, tmplist);
						}

						List<Contact> contactByGroups = mContactOnGroup
								.get(group);

						// The shown group's list is changed only on the main thread, through
						// updateCurrentList. Every other group list is changed here directly.
						if (mSelectedGroup.equals(group)) {
							updateCurrentList(group, contact);
						} else {
							contactByGroups.add(contact);
						}
					}
					// Also adds the contact to "all contacts" and, if it has no groups, to "no
					// group".
					addToSpecialList(contact);
				}
			}
		}

		@Override
		public void onEntriesDeleted(List<String> addresses)
				throws RemoteException {
			// A Contact made from the address alone is used to remove matching entries from every
			// group list. The displayed list loses it on the main thread.
			for (String cToDelete : addresses) {
				final Contact contact = new Contact(cToDelete);
				for (Map.Entry<String, List<Contact>> entry : mContactOnGroup
						.entrySet()) {
					List<Contact> contactByGroups = entry.getValue();
					if (mSelectedGroup.equals(entry.getKey())) {
						mHandler.post(new Runnable() {
							public void run() {
								mListContact.remove(contact);
							}
						});
					} else {
						contactByGroups.remove(contact);
					}
				}
				cleanBannerGroup();
			}
			// Posted after the per-address removals, so it runs after them and switches the view
			// back to "all contacts".
			mHandler.post(new Runnable() {
				public void run() {
					mSelectedGroup = getString(R.string.contact_list_all_contact);
					mListContact = mContactOnGroup.get(mSelectedGroup);
					Log.i(TAG, "------22222-------");
					mAdapterContactList.notifyDataSetChanged();
					setNumText();
				}
			});
		}

		@Override
		public void onEntriesUpdated(List<String> addresses)
				throws RemoteException {
			boolean hideDisconnected = mSettings.getBoolean(
					"show_offline_contacts", false);
			for (String adr : addresses) {
				Contact contact = mRoster.getContact(adr);
				boolean visible;
				if (!hideDisconnected
						|| com.ali.painting.utils.Status
								.statusOnline(contact.getStatus())) {
					visible = true;
				} else {
					visible = false;
				}

				List<String> groups = contact.getGroups();
				if (visible) {
					for (String group : groups) {
						// Only visible contacts create new groups; hidden contacts never create a
						// group.
						if (!mListGroup.contains(group)) {
							mListGroup.add(mListGroup.size() - 1, group);
							List<Contact> tmplist = new SortedList<Contact>(
									new LinkedList<Contact>(),
									mComparator);
							mContactOnGroup.put(group, tmplist);
						}
					}
				}

				for (Map.Entry<String, List<Contact>> entry : mContactOnGroup
						.entrySet()) {
					List<Contact> contactByGroups = entry.getValue();
					if (mSelectedGroup.equals(entry.getKey())) {
						// The shown list gets the contact removed, and re-added only if it still
						// belongs there.
						updateCurrentList(entry.getKey(), contact);
					} else {
						// The contact is first taken out of each list that isn't shown. Visible
						// contacts are added back to their own groups here, and to the "all" and
						// "no group" lists below.
						contactByGroups.remove(contact);
						if (visible && groups.contains(entry.getKey())) {
							contactByGroups.add(contact);
						}
					}
				}
				if (visible) {
					addToSpecialList(contact);
				}
			}
			cleanBannerGroup();
		}

		@Override
		public void onPresenceChanged(PresenceAdapter presence)
				throws RemoteException {
			// The presence comes from a full address, for example "user@host/res".
			// parseBareAddress turns it into "user@host" for the roster lookup.
			String from = presence.getFrom();
			boolean hideDisconnected = mSettings.getBoolean(
					"show_offline_contacts", false);
			boolean visible;
			Contact contact = mRoster.getContact(StringUtils
					.parseBareAddress(from));
			if (!hideDisconnected
					|| com.ali.painting.utils.Status.statusOnline(contact
							.getStatus())) {
				visible = true;
			} else {
				visible = false;
			}

			List<String> groups = contact.getGroups();
			// Unlike onEntriesUpdated, this method creates no new groups; contacts go only into
			// groups already in the map.
			for (Map.Entry<String, List<Contact>> entry : mContactOnGroup
					.entrySet()) {
				List<Contact> contactByGroups = entry.getValue();
				if (mSelectedGroup.equals(entry.getKey())) {
					updateCurrentList(entry.getKey(), contact);
				} else {
					contactByGroups.remove(contact);
					if (visible && groups.contains(entry.getKey())) {
						contactByGroups.add(contact);
					}
				}
			}
			if (visible) {

				addToSpecialList(contact);
			}
		}

		/**
		 * add Contact to Special if not added before
		 * 
		 * @param contact
		 *            to add
		 */
		private void addToSpecialList(Contact contact) {
			// The identity checks skip a special list when it is the displayed list, because that
			// list is changed only through updateCurrentList. For example, while "all contacts" is
			// shown, the contact is not added to it here.
			List<String> groups = contact.getGroups();
			List<Contact> list = mContactOnGroup.get(getString(R.string.contact_list_all_contact));
			if (list != mListContact) {
				list.add(contact);
			}
			list = mContactOnGroup.get(getString(R.string.contact_list_no_group));
			if (list != mListContact && groups.isEmpty()) {
				list.add(contact);
			}
			
		}

		/**
		 * update Current List an contact
		 * 
		 * @param listName
		 *            list name to show
		 * @param contact
		 *            - contact to update
		 */
		private void updateCurrentList(final String listName,
				final Contact contact) {
			// add becomes true only for a visible contact whose membership fits listName. For
			// example, with listName "all contacts", an online contact in [work] is added back.
			// With the hide preference on, an offline contact is only removed.
			boolean add = false;

			boolean hideDisconnected = mSettings.getBoolean(
					"show_offline_contacts", false);

			boolean visible = true;
			List<String> groups = contact.getGroups();

			String noGroup = getString(R.string.contact_list_no_group);
			String allGroup = getString(R.string.contact_list_all_contact);
			if (hideDisconnected
					&& !com.ali.painting.utils.Status.statusOnline(contact
							.getStatus())) {
				visible = false;
			}
			if (visible
					&& ((listName.equals(noGroup) && groups.isEmpty())
							|| groups.contains(listName) || listName
								.equals(allGroup))) {
				add = true;
			}
			final boolean z = add;
			// The remove comes before the conditional add so that an updated contact replaces its
			// old entry. mListContact is read when the Runnable runs, so the change lands in
			// whatever list is shown at that moment.
			mHandler.post(new Runnable() {
				public void run() {
					mListContact.remove(contact);
					if (z) {
						mListContact.add(contact);
					}
					Log.i(TAG, "------33333-------");
					mAdapterContactList.notifyDataSetChanged();
					setNumText();

				}
			});
			// A second post that only notifies the adapter again.
			mHandler.post(new Runnable() {
				public void run() {
					Log.i(TAG, "------44444-------");
					mAdapterContactList.notifyDataSetChanged();
				}
			});

		}

		/**
		 * The subList view covers indexes 1 to size - 1, which excludes both special entries, and
		 * retainAll on it removes groups from mListGroup itself. For example, [all, a, b, none]
		 * with roster groups [a] becomes [all, a, none].
		 */
		private void cleanBannerGroup() throws RemoteException {
			List<String> rosterGroups = mRoster.getGroupsNames();
			List<String> realGroups = mListGroup.subList(1,
					mListGroup.size() - 1);
			realGroups.retainAll(rosterGroups);
		}

	}

	private void buildContactList(String group) {


		// Shows the map's own list for this group rather than a copy, so later edits to that map
		// entry appear in the view.
		mListContact = mContactOnGroup.get(group);
		setNumText();

		mSelectedGroup = group;
		Log.i(TAG, "buildContactList for group " + group);
		Log.i(TAG, "------11111-------");
		mAdapterContactList.notifyDataSetChanged();
	}

	/**
	 * Every method reads mListContact at call time, so replacing that field and calling
	 * notifyDataSetChanged switches what is shown.
	 */
	private class HuaLiaoContactList extends BaseAdapter implements Filterable {
		private final ContactFilter mFilter = new ContactFilter();

		@Override
		public int getCount() {
			return mListContact.size();
		}

		@Override
		public Object getItem(int position) {
			return mListContact.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mListContact.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View v = (convertView == null) ? mInflater.inflate(
					R.layout.friendlist_item, null) : convertView;
			Contact c = mListContact.get(position);
			// take the current Contact from the service's roster
			if (mRoster != null) {
				try {
					final String jid = c.getJID();
					c = mRoster.getContact(jid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			bindView(v, c, position);
			return v;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		/**
		 * bind contact to View and add listener
		 * 
		 * @param view
		 *            - view to bind contact's information
		 * @param curContact
		 */
		private void bindView(final View view, final Contact curContact,int pos) {
			if (curContact != null) {
				final TextView remarkText = (TextView) view
						.findViewById(R.id.friend_remark);

				final TextView nameText = (TextView) view
						.findViewById(R.id.friend_name);

				final TextView descText = (TextView) view
						.findViewById(R.id.friend_description);

				int contactStatus = curContact.getStatus();
				// A msgState that contains SPLIT_TAG is written to the roster as the contact's
				// name, which getName and getStatusText later split.
				setNickAndSign(curContact);
				String nick;
				// A non-empty remark becomes the main label and the roster name is put in
				// brackets. For example, remark "Bob" and name "robert" show "Bob" and "(robert)".
				// nick is passed to the edit dialog.
				if (PGUtil.friendRemarkMap.containsKey(curContact.getJID())) {
					nick = PGUtil.friendRemarkMap.get(curContact.getJID());
					if (nick == null || "".equals(nick)) {
						remarkText.setText(getName(curContact));
						nameText.setText("");
					} else {
						remarkText.setText(PGUtil.friendRemarkMap.get(curContact
								.getJID()));
						nameText.setText("(" + getName(curContact) + ")");
					}
				} else {
					nick = "";
					remarkText.setText(getName(curContact));
					nameText.setText("");
				}

				descText.setText(getStatusText(curContact));

				ImageView img = (ImageView) view
						.findViewById(R.id.friend_avatar);
				ImageView status = (ImageView) view
						.findViewById(R.id.friend_avatar_status);

				final String jid = curContact.getJID();
				String url = mDBAdapter.getPersonalUrl(jid);
				Drawable avatar = getAvatarStatusDrawable(url);

				img.setImageDrawable(avatar);
				img.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent i = new Intent(FriendList.this,
								PersonalPageActivity.class);
						i.putExtra("addfriend", false);
						i.putExtra("jid", jid);
						startActivity(i);
					}
				});

				// The status number is used directly as the level of the status image's drawable.
				status.getDrawable().setLevel(contactStatus);

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Intent intent = new Intent(FriendList.this,
								DrawPad.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setData(curContact.toUri());
						FriendList.this.startActivity(intent);
					}
				});

				ImageView delete = (ImageView) view
						.findViewById(R.id.friend_item_delete);


				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stores the contact and row for the confirm button in onClick. After
						// this, selectPostion is no longer -1.
						mSelectedContact = curContact;
						selectPostion=pos;
						showDeleteDialog();
					}

				});

				ImageView edit = (ImageView) view
						.findViewById(R.id.friend_item_edit);
				// Captured so that the dialog opens with the current remark and the cursor at its
				// end.
				final String s = nick;
				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSelectedContact = curContact;
						mEditRemarkDialog = new CommonDialog(FriendList.this);
						mEditRemarkDialog.setTitle(R.string.remark);
						View contentView = LayoutInflater.from(FriendList.this)
								.inflate(R.layout.edit_nickname_dialog, null);
						View confirm = contentView
								.findViewById(R.id.confirm_button);
						View cancel = contentView
								.findViewById(R.id.cancel_button);
						mRemarkEdit = (EditText) contentView
								.findViewById(R.id.nick_edit);
						mRemarkEdit.setText(s);
						mRemarkEdit.setSelection(s.length());

						confirm.setOnClickListener(mEditRemarkDialogListener);
						cancel.setOnClickListener(mEditRemarkDialogListener);
						mEditRemarkDialog.setContentView(contentView);
						mEditRemarkDialog.setCancelable(true);
						mEditRemarkDialog.show();
					}
				});

			}

		}

		/**
		 * An empty constraint returns the shown list unchanged. Otherwise it matches the
		 * constraint as a substring of the JID across the selected group's full map list; "ann"
		 * matches "anna@host". publishResults makes the result the shown list, so it is no longer
		 * the map's list.
		 */
		private class ContactFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Log.d(TAG, "performFiltering");
				List<Contact> result = mListContact;
				if (constraint.length() > 0) {
					result = new LinkedList<Contact>();
					for (Contact c : mContactOnGroup.get(mSelectedGroup)) {
						if (c.getJID().contains(constraint)) {
							result.add(c);
						}
					}
				}
				FilterResults fr = new FilterResults();
				fr.values = result;
				fr.count = result.size();
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				Log.d(TAG, "publishResults");
				List<Contact> contacts = (List<Contact>) results.values;
				mListContact = contacts;
				notifyDataSetChanged();
			}

		}

		/**
		 * Uses the loader's cached file for the url only when the url is longer than 4 characters
		 * and the file exists and is not empty. The stream is closed in finally. Decoding errors,
		 * including OutOfMemoryError, fall back to the default drawable.
		 */
		private Drawable getAvatarStatusDrawable(String url) {
			Drawable avatar = null;
			if (url != null && url.length() > 4) {
				String path = AsyncImageLoader.getInstance().getPath(url);
				File f = new File(path);
				if (f.exists() && f.length() > 0) {
					InputStream inputStream = null;
					try {
						inputStream = new FileInputStream(path);
						avatar = Drawable.createFromStream(inputStream, null);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						Log.w(TAG, "Error while setting the avatar ", e);
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (IOException e) {
							Log.w(TAG, "Error while setting the avatar ", e);
						}
					}
				}
			}
			if (avatar == null) {
				avatar = getResources().getDrawable(R.drawable.negative);
			}
			return avatar;
		}
	}

	/**
	 * service connection listener to deal with connection when the activity
	 * starts or stops to communicate with
	 * 
	 */
	private class HuaLiaoServiceConnection implements ServiceConnection {
		/**
		 * add all contacts divide into groups according the Contact's groups
		 * list and register contacts listener.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				if(ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, mContext))
					mRoster = mXmppFacade.getRoster();
				if (mRoster != null) {
					final List<String> tmpGroupList = mRoster.getGroupsNames();
					// Builds the group order with "no group" last and fills and sorts the lists.
					// The roster listener is registered last, so callbacks find a complete map and
					// a set mSelectedGroup.
					Collections.sort(tmpGroupList);
					mListGroup.clear();
					mListGroup.add(getString(R.string.contact_list_all_contact));
					mListGroup.addAll(tmpGroupList);
					mListGroup.add(getString(R.string.contact_list_no_group));
					assignContactToGroups(mRoster.getContactList(),
							tmpGroupList);
					makeSortedList(mContactOnGroup);
					final String group = getString(R.string.contact_list_all_contact);
					buildContactList(group);
					mRoster.addRosterListener(mHuaLiaoRosterListener);
					Log.d(TAG, "add roster listener");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				if (mRoster != null) {
					mRoster.removeRosterListener(mHuaLiaoRosterListener);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			mXmppFacade = null;
			mRoster = null;
			// The shown list is usually the map's list, so this empties that group's list as well.
			mListContact.clear();
			mListGroup.clear();
			mContactOnGroup.clear();
			mBinded = false;

		}

		/**
		 * Hidden contacts are skipped entirely. A contact with groups goes only into those groups,
		 * so each of its groups is expected among groupNames. The special lists are put last, so
		 * they take over those two keys.
		 */
		private void assignContactToGroups(List<Contact> contacts,
				List<String> groupNames) {
			boolean hideDisconnected = mSettings.getBoolean(
					"show_offline_contacts", false);
			mContactOnGroup.clear();
			final List<Contact> all = new LinkedList<Contact>();
			final List<Contact> noGroups = new LinkedList<Contact>();
			for (String group : groupNames) {
				mContactOnGroup.put(group, new LinkedList<Contact>());
			}
			for (Contact c : contacts) {
				if (hideDisconnected
						&& !com.ali.painting.utils.Status.statusOnline(c
								.getStatus())) {
					continue;
				}
				all.add(c);
				List<String> groups = c.getGroups();
				if (groups.isEmpty()) {
					noGroups.add(c);
					continue;
				}
				for (String group1 : groups) {
					List<Contact> contactsByGroups = mContactOnGroup.get(group1);
					contactsByGroups.add(c);
				}
			}
			mContactOnGroup.put(getString(R.string.contact_list_no_group),
					noGroups);
			mContactOnGroup.put(
					getString(R.string.contact_list_all_contact), all);
		}

		/**
		 * setValue replaces each value in place with a SortedList wrapping the original list.
		 */
		private void makeSortedList(Map<String, List<Contact>> map) {
			for (Map.Entry<String, List<Contact>> entry : map.entrySet()) {
				final List<Contact> l = entry.getValue();
				entry.setValue(new SortedList<Contact>(l, mComparator));
			}
		}

	}

	private static class ComparatorContactListByStatusAndName<T> implements
			Comparator<T> {
		/**
		 * compare two contacts according Status and after with name to build
		 * the custom list
		 */
		public ComparatorContactListByStatusAndName() {

		}

		@Override
		public int compare(T c1, T c2) {
			// Higher status sorts first, and equal statuses fall back to case-insensitive name
			// order. For example, status 500 comes before 100, and with equal status "amy" comes
			// before "Bob".
			return (((Contact) c1).getStatus() < ((Contact) c2).getStatus() ? 1
					: (((Contact) c1).getStatus() > ((Contact) c2).getStatus() ? -1
							: ((Contact) c1).getName().compareToIgnoreCase(
									((Contact) c2).getName())));
		}
	}

	/**
	 * The dialog's buttons go to this activity's onClick, where the cancel_button and
	 * confirm_button cases handle them.
	 */
	private void showDeleteDialog() {
		mDeleteDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.two_button_dialog, null);
		View confirm = contentView
				.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		TextView contentText = (TextView) contentView
				.findViewById(R.id.delete);
		contentText.setText(R.string.friend_delete_confirm);

		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mDeleteDialog.setContentView(contentView);
		mDeleteDialog.show();
	}

	/**
	 * Returns the text before the first SPLIT_TAG, or the whole name (possibly null) when there is
	 * none.
	 */
	private String getName(Contact contact) {
		String nameTemp = contact.getName();
		if (nameTemp != null && nameTemp.contains(SPLIT_TAG)) {
			nameTemp = nameTemp.substring(0, nameTemp.indexOf(SPLIT_TAG));
			return nameTemp;
		}
		return nameTemp;
	}

	/**
	 * Returns the text after the last SPLIT_TAG in the name, or the contact's msgState when the
	 * name has none.
	 */
	private String getStatusText(Contact contact) {
		String signTemp = contact.getName();
		if (signTemp != null && signTemp.contains(SPLIT_TAG)) {
			signTemp = signTemp.substring(signTemp.lastIndexOf(SPLIT_TAG)
					+ SPLIT_TAG.length());
			return signTemp;
		}
		return contact.getMsgState();
	}

	/**
	 * Only acts while the roster is bound and the msgState holds SPLIT_TAG.
	 */
	private void setNickAndSign(Contact contact) {
		if (contact != null) {
			String msgState = contact.getMsgState();
			if (msgState != null && msgState.contains(SPLIT_TAG)) {
				try {
					if(mRoster != null)
						mRoster.setContactName(contact.getJID(), msgState);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			intent = new Intent(this, FriendGuideActivity.class);
			startActivity(intent);
			break;
		case R.id.cancel_button:
			if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
				mDeleteDialog.dismiss();
			}
			break;
		case R.id.confirm_button:
			try {
				// The selected contact is removed from the displayed list before the roster delete.
				// Any exception from that removal is swallowed so that the roster delete still
				// runs.
				if(selectPostion != -1){
					mListContact.remove(mSelectedContact);
					mListView.invalidate();
					Log.i(TAG, "------55555-------");
					mAdapterContactList.notifyDataSetChanged();
					setNumText();
				}
				
			} catch (Exception e) {
			}
			try {
				// The roster delete needs a bound roster, a network connection and a selected
				// contact. The dialog is closed in finally whatever happens.
				if (mRoster != null && HuaLiaoConnectivity.isConnected(mContext) && mSelectedContact != null) {
					mRoster.deleteContact(mSelectedContact);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
					mDeleteDialog.dismiss();
				}
			}

			break;
		default:
			break;
		}
	}

	private View.OnClickListener mEditRemarkDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm_button:
				// Input that fails PGUtil.checkInput shows a toast and leaves the dialog open.
				String remark_content = mRemarkEdit.getText().toString().trim();
				if (!PGUtil.checkInput(remark_content)) {
					PGUtil.showComfirmToast(FriendList.this);
					return;
				}
				Remark remark = new Remark();
				remark.setRemark_content(remark_content);
				remark.setRemark_jid(mSelectedContact.getJID());

				// The remark is stored in the database, then the rows are redrawn and the dialog
				// closes.
				mDBAdapter.insertRemark(remark);
				Log.i(TAG, "------66666-------");
				mAdapterContactList.notifyDataSetChanged();
				setNumText();
				mEditRemarkDialog.dismiss();
				break;
			case R.id.cancel_button:
				mEditRemarkDialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Stays -1 until a delete icon is tapped; the confirm handler removes from the shown list only
	 * after that.
	 */
	private int selectPostion=-1;
	private class MyTask extends LoginAsyncTask{

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "-------------->result:"+result);
			// A failed or missing result just discards the task. On success it starts the service,
			// sends the first online request once while PGUtil.isFirstReqOnline is set, updates
			// the status and posts message 2.
			if(result == null || !result){
				stopTask();
			}else{
				mContext.startService(SERVICE_INTENT);
				try {
					
					if(ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, mContext)){
						if (PGUtil.isFirstReqOnline && mXmppFacade.getGameAdapter() != null) {
							mXmppFacade.getGameAdapter().reqOnline();
							PGUtil.isFirstReqOnline = false;
						}
						
					}
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, mContext);
					Log.i(TAG, "--------------handler 2----------------");
					handler.sendEmptyMessage(2);
					
				} catch (RemoteException e) {
					// Sets the flag again so that a later successful run retries the online
					// request.
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				}finally{
					// Always drops the finished task so a reconnect broadcast can start a new one.
					stopTask();
				}
			}
		}
		
	}

}
