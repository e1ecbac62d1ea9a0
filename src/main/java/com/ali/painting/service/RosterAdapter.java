/*
 * Wraps a Smack Roster as the IRoster binder stub. Query methods look entries up by bare jid and
 * turn each RosterEntry into a Contact through toContact, which adds its presence, resource and
 * groups. Smack's roster callbacks arrive on Smack's own thread. The inner Listener reposts them
 * to the main looper, where deliver fans them out to every remote listener that has registered.
 */
package com.ali.painting.service;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ali.painting.service.aidl.IHuaLiaoRosterListener;
import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.utils.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The connection's roster as the screens see it: contacts with their presence, groups, renaming
 * and removal, and the roster listeners.
 */
public class RosterAdapter extends IRoster.Stub {

	private static final String TAG = "RosterAdapter";
	private final Roster mAdaptee;
	/**
	 * RemoteCallbackList permits only one broadcast at a time. Every deliver call runs on the
	 * main-thread handler, so broadcasts never overlap.
	 */
	private final RemoteCallbackList<IHuaLiaoRosterListener> mListeners = new RemoteCallbackList<IHuaLiaoRosterListener>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public RosterAdapter(Roster roster) {
		mAdaptee = roster;
		// The listener is registered once, here; roster events from before this adapter existed
		// are not replayed to anyone.
		mAdaptee.addRosterListener(new Listener());
	}

	/** The roster contact of a jid (bare or full), or null when it is not in the roster. */
	@Override
	public Contact getContact(String jid) {
		// Roster entries are keyed by bare jid, so a jid such as "u@host/HuaLiao" is looked up as
		// "u@host".
		RosterEntry entry = mAdaptee.getEntry(StringUtils.parseBareAddress(jid));
		return entry == null ? null : toContact(entry);
	}

	@Override
	public List<Contact> getContactList() {
		List<Contact> contacts = new ArrayList<Contact>();
		for (RosterEntry entry : mAdaptee.getEntries()) {
			contacts.add(toContact(entry));
		}
		return contacts;
	}

	@Override
	public List<String> getGroupsNames() {
		List<String> names = new ArrayList<String>();
		for (RosterGroup group : mAdaptee.getGroups()) {
			names.add(group.getName());
		}
		return names;
	}

	@Override
	public void setContactName(String jid, String name) {
		RosterEntry entry = mAdaptee.getEntry(StringUtils.parseBareAddress(jid));
		if (entry != null) {
			entry.setName(name);
		}
	}

	@Override
	public void deleteContact(Contact contact) {
		// Unlike getContact, this looks up the contact's jid exactly as stored, without cutting
		// any resource.
		RosterEntry entry = mAdaptee.getEntry(contact.getJID());
		try {
			if (entry != null) {
				// removeEntry goes to the server. A failure is only logged, so the caller gets no
				// error back.
				mAdaptee.removeEntry(entry);
			}
		} catch (XMPPException e) {
			Log.w(TAG, "deleteContact", e);
		}
	}

	@Override
	public void addRosterListener(IHuaLiaoRosterListener listener) {
		// A null listener is ignored; the same applies on removal.
		if (listener != null) {
			mListeners.register(listener);
		}
	}

	@Override
	public void removeRosterListener(IHuaLiaoRosterListener listener) {
		if (listener != null) {
			mListeners.unregister(listener);
		}
	}

	private Contact toContact(RosterEntry entry) {
		Contact contact = new Contact(entry.getUser());
		if (entry.getName() != null) {
			contact.setName(entry.getName());
		}
		// The presence is asked for the entry's bare user. When its from is set, the resource of
		// that presence becomes the contact's selected resource.
		Presence presence = mAdaptee.getPresence(entry.getUser());
		contact.setStatus(Status.getStatusFromPresence(presence));
		contact.setMsgState(presence.getStatus());
		if (presence.getFrom() != null) {
			contact.setSelectedRes(StringUtils.parseResource(presence.getFrom()));
		}
		for (RosterGroup group : entry.getGroups()) {
			contact.getGroups().add(group.getName());
		}
		return contact;
	}

	/** Hands Smack's roster events to the registered listeners, on the main thread. */
	private class Listener implements RosterListener {

		@Override
		public void entriesAdded(Collection<String> addresses) {
			// The addresses are copied into a List because the listener methods take a List and
			// the runnable reads them later on the main thread.
			broadcast(0, new ArrayList<String>(addresses), null);
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			broadcast(1, new ArrayList<String>(addresses), null);
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			broadcast(2, new ArrayList<String>(addresses), null);
		}

		@Override
		public void presenceChanged(Presence presence) {
			// The presence is converted here, on Smack's thread, into the Parcelable form the
			// listeners receive.
			broadcast(3, null, new PresenceAdapter(presence.getFrom(),
					Status.getStatusFromPresence(presence), presence.getStatus()));
		}

		/**
		 * The event codes are 0 for added, 1 for updated and 2 for deleted; deliver treats any
		 * other value as a presence change.
		 */
		private void broadcast(final int what, final List<String> addresses, final PresenceAdapter presence) {
			mMainHandler.post(new Runnable() {
				public void run() {
					deliver(what, addresses, presence);
				}
			});
		}

		private void deliver(int what, List<String> addresses, PresenceAdapter presence) {
			// beginBroadcast returns how many listeners are alive right now. finishBroadcast must
			// follow in the finally block, or the next beginBroadcast fails.
			int n = mListeners.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					IHuaLiaoRosterListener listener = mListeners.getBroadcastItem(i);
					try {
						if (what == 0) {
							listener.onEntriesAdded(addresses);
						} else if (what == 1) {
							listener.onEntriesUpdated(addresses);
						} else if (what == 2) {
							listener.onEntriesDeleted(addresses);
						} else {
							listener.onPresenceChanged(presence);
						}
					} catch (RemoteException e) {
						// A listener that throws is logged and skipped; the remaining listeners
						// still receive the event.
						Log.w(TAG, "roster listener", e);
					}
				}
			} finally {
				mListeners.finishBroadcast();
			}
		}
	}
}
