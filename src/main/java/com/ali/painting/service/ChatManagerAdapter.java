package com.ali.painting.service;

import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.HistoryRecod;
import com.ali.painting.mode.HistoryTextRecod;
import com.ali.painting.mode.myFriend;
import com.ali.painting.service.aidl.IChat;
import com.ali.painting.service.aidl.IChatManager;
import com.ali.painting.service.aidl.IChatManagerListener;
import com.ali.painting.service.aidl.IMessageListener;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * The chats of the connection, one per contact (bare jid). A message that arrives while its chat
 * is not open marks the sender in the recent-chat list (ChatList) and is announced with the
 * broadcast "chang.chat.action".
 */
public class ChatManagerAdapter extends IChatManager.Stub {

	public static final String CHAT_ACTION = "chang.chat.action";
	private static final String TAG = "ChatManagerAdapter";

	private final ChatManager mAdaptee;
	private final HuaLiaoService mService;
	private final RosterAdapter mRoster;
	private final Map<String, ChatAdapter> mChats = new HashMap<String, ChatAdapter>();
	private final RemoteCallbackList<IChatManagerListener> mListeners = new RemoteCallbackList<IChatManagerListener>();
	/** Writes the chat history one message at a time, in order (the writers sleep). */
	private final Executor mHistoryWriter = Executors.newSingleThreadExecutor();

	public ChatManagerAdapter(ChatManager chatManager, HuaLiaoService service, RosterAdapter roster) {
		mAdaptee = chatManager;
		mService = service;
		mRoster = roster;
		mAdaptee.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				ChatAdapter adapter = getAdapter(chat);
				int n = mListeners.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mListeners.getBroadcastItem(i).chatCreated(adapter, createdLocally);
					} catch (RemoteException e) {
						Log.w(TAG, "chatCreated", e);
					}
				}
				mListeners.finishBroadcast();
			}
		});
	}

	/** The chat with a contact (at its selected resource, if any), created when there is none. */
	@Override
	public IChat createChat(Contact contact, IMessageListener listener) {
		ChatAdapter adapter;
		synchronized (mChats) {
			adapter = mChats.get(contact.getJID());
		}
		if (adapter == null) {
			adapter = getAdapter(mAdaptee.createChat(contact.getJIDWithRes(), null));
		}
		adapter.addMessageListener(listener);
		return adapter;
	}

	/** The existing chat with a contact, or null. */
	@Override
	public IChat getChat(Contact contact) {
		synchronized (mChats) {
			return mChats.get(contact.getJID());
		}
	}

	@Override
	public void deleteChatNotification(IChat chat) {
		try {
			String jid = chat.getParticipant().getJID();
			mService.getNotificationManager().cancel(jid.hashCode());
			PGUtil.notificationIdList.remove(jid);
		} catch (RemoteException e) {
			Log.w(TAG, "deleteChatNotification", e);
		}
	}

	@Override
	public void addChatCreationListener(IChatManagerListener listener) {
		if (listener != null) {
			mListeners.register(listener);
		}
	}

	@Override
	public void removeChatCreationListener(IChatManagerListener listener) {
		if (listener != null) {
			mListeners.unregister(listener);
		}
	}

	/** The adapter of a contact, now talking through this Smack chat. */
	private ChatAdapter getAdapter(Chat chat) {
		String jid = StringUtils.parseBareAddress(chat.getParticipant());
		synchronized (mChats) {
			ChatAdapter adapter = mChats.get(jid);
			if (adapter == null) {
				adapter = new ChatAdapter(chat, this);
				mChats.put(jid, adapter);
			} else {
				adapter.setChat(chat);
			}
			return adapter;
		}
	}

	/** A message came for a chat that is not open: mark its sender and tell the screens. */
	void onUnreadMessage(String from) {
		String jid = StringUtils.parseBareAddress(from);
		Contact contact = mRoster.getContact(jid);
		myFriend friend = new myFriend();
		friend.setJid(jid);
		friend.setName(contact != null ? contact.getName() : StringUtils.parseName(jid));
		friend.setUri(Contact.makeXmppUri(jid));
		friend.setTime(System.currentTimeMillis());
		friend.setNewMsg(true);
		ChatList.getInstance().setListMap(friend);
		mService.sendBroadcast(new Intent(CHAT_ACTION));
	}

	/**
	 * Keeps what a friend sends in his chat history, as DrawPad keeps the user's own (side 0):
	 * strokes in HistoryRecod (side 1, drawn again when his DrawPad opens, replayed in the friend
	 * history), texts (btype 1003) in HistoryTextRecod. Piano notes (800000) are not kept.
	 */
	void keepHistory(String from, String body) {
		if (body == null) {
			return;
		}
		final String name = StringUtils.parseName(from);
		final String text = body.replaceAll("&quot;", "\"");
		mHistoryWriter.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (text.contains("btype\":")) {
						JSONObject json = new JSONObject(text);
						if (json.optInt("btype") == JsonContentMgr.BUSI_TYPE_HOT_QLIST) {
							HistoryTextRecod.getInstance(mService).setMap(1, name, json.getString("qtext"));
						}
					} else if (text.contains("00000|") && !text.startsWith("800000")) {
						HistoryRecod.getInstance(mService).setMap(1, name, text);
					}
				} catch (Exception e) {
					Log.w(TAG, "keepHistory", e);
				}
			}
		});
	}
}
