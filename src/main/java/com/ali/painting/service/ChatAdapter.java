/*
 * Wraps one Smack chat as an IChat for remote clients. Sends go through the current Smack chat.
 * Incoming packets go to an inner listener, which records the peer's chat state and passes chat
 * messages to the manager for history. While the chat is not marked open, it also queues messages
 * and reports them to the manager as unread. Registered IMessageListeners then get either the
 * message or a bare state change. setChat can swap the underlying Smack chat when the manager sees
 * a new one for the same contact.
 */
package com.ali.painting.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ali.painting.service.aidl.IChat;
import com.ali.painting.service.aidl.IMessageListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A chat with one contact. Incoming messages go to the registered listeners; while the chat is
 * not open they are also kept (getMessages) until cleanMessage.
 */
public class ChatAdapter extends IChat.Stub {

	private static final String TAG = "ChatAdapter";
	/**
	 * Namespace of XMPP chat-state notifications; the element name of such an extension (e.g.
	 * "composing") becomes mState.
	 */
	private static final String CHATSTATES_NS = "http://jabber.org/protocol/chatstates";

	private Chat mAdaptee;
	private final ChatManagerAdapter mManager;
	private final MessageListener mMessageListener = new SmackListener();
	private final RemoteCallbackList<IMessageListener> mListeners = new RemoteCallbackList<IMessageListener>();
	private final List<Message> mMessages = new ArrayList<Message>();
	private boolean mIsOpen;
	/**
	 * Assumed state until the peer sends a chat-state extension.
	 */
	private String mState = "active";

	ChatAdapter(Chat chat, ChatManagerAdapter manager) {
		mManager = manager;
		setChat(chat);
	}

	/** Talks through this Smack chat from now on (the peer may start a new thread). */
	synchronized void setChat(Chat chat) {
		// Attaches the listener only when the chat is new, so setting the same chat twice does not
		// deliver messages twice.
		if (mAdaptee != chat) {
			mAdaptee = chat;
			chat.addMessageListener(mMessageListener);
		}
	}

	@Override
	public synchronized void sendMessage(Message message) throws RemoteException {
		// Only the body is copied into the outgoing packet; other Message fields are not sent.
		org.jivesoftware.smack.packet.Message send = new org.jivesoftware.smack.packet.Message();
		send.setBody(message.getBody());
		try {
			mAdaptee.sendMessage(send);
		} catch (XMPPException e) {
			// Converted to RemoteException so the failure crosses the AIDL boundary to the caller.
			throw new RemoteException(e.getMessage());
		} catch (IllegalStateException e) {
			// not connected
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public synchronized Contact getParticipant() {
		return new Contact(mAdaptee.getParticipant());
	}

	@Override
	public String getState() {
		return mState;
	}

	@Override
	public void setOpen(boolean isOpen) {
		mIsOpen = isOpen;
	}

	@Override
	public void addMessageListener(IMessageListener listener) {
		if (listener != null) {
			mListeners.register(listener);
		}
	}

	@Override
	public void removeMessageListener(IMessageListener listener) {
		if (listener != null) {
			mListeners.unregister(listener);
		}
	}

	@Override
	public List<Message> getMessages() {
		synchronized (mMessages) {
			// Returns a copy taken under the lock, so callers can iterate it while new messages
			// arrive.
			return new ArrayList<Message>(mMessages);
		}
	}

	@Override
	public void cleanMessage() {
		synchronized (mMessages) {
			mMessages.clear();
		}
	}

	/** No end-to-end encryption: always plain text. */
	@Override
	public String getOtrStatus() {
		return "";
	}

	private class SmackListener implements MessageListener {
		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message smackMsg) {
			PacketExtension state = smackMsg.getExtension(CHATSTATES_NS);
			if (state != null) {
				// Records the state even when the packet also carries a body.
				mState = state.getElementName();
			}
			// A packet with no body that is not an error carries no message. If it had a state,
			// listeners get a bare stateChanged; otherwise it is dropped silently.
			if (smackMsg.getBody() == null && smackMsg.getType() != org.jivesoftware.smack.packet.Message.Type.error) {
				if (state != null) {
					notifyListeners(null);
				}
				return;
			}
			// The Message is built with the packet's recipient and typed as an error or a chat
			// message from the packet type.
			Message msg = new Message(smackMsg.getTo(),
					smackMsg.getType() == org.jivesoftware.smack.packet.Message.Type.error
							? Message.MSG_TYPE_ERROR : Message.MSG_TYPE_CHAT);
			msg.setFrom(smackMsg.getFrom());
			msg.setBody(smackMsg.getBody());
			if (msg.getType() == Message.MSG_TYPE_CHAT) {
				// Only chat messages go to history; error packets do not.
				mManager.keepHistory(smackMsg.getFrom(), smackMsg.getBody());
			}
			// While the chat is closed, the message is queued for getMessages and the sender is
			// marked unread. Listeners are notified either way.
			if (!mIsOpen) {
				synchronized (mMessages) {
					mMessages.add(msg);
				}
				mManager.onUnreadMessage(smackMsg.getFrom());
			}
			notifyListeners(msg);
		}

		/** processMessage for a message, stateChanged for a bare chat state. */
		private synchronized void notifyListeners(Message msg) {
			// beginBroadcast and finishBroadcast must be paired, and the method is synchronized
			// because a RemoteCallbackList allows one broadcast at a time.
			int n = mListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					if (msg == null) {
						mListeners.getBroadcastItem(i).stateChanged(ChatAdapter.this);
					} else {
						mListeners.getBroadcastItem(i).processMessage(ChatAdapter.this, msg);
					}
				} catch (RemoteException e) {
					// A failing listener is logged and skipped; the rest are still notified.
					Log.w(TAG, "message listener", e);
				}
			}
			mListeners.finishBroadcast();
		}
	}
}
