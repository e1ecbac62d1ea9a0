package com.ali.painting.utils;

import org.jivesoftware.smack.packet.Presence;

/**
 * The presence states as the screens see them: one int each. 0 (unknown) and 100 (offline) count
 * as offline; 500 is available, which DrawPad also takes as the signal for live stroke sending.
 */
public final class Status {

	public static final int CONTACT_STATUS_DISCONNECT = 100;
	public static final int CONTACT_STATUS_UNAVAILABLE = 200;
	public static final int CONTACT_STATUS_AWAY = 300;
	public static final int CONTACT_STATUS_BUSY = 400;
	public static final int CONTACT_STATUS_AVAILABLE = 500;
	public static final int CONTACT_STATUS_AVAILABLE_FOR_CHAT = 600;

	private Status() {
	}

	/** The int state of a Smack presence. */
	public static int getStatusFromPresence(Presence presence) {
		if (presence == null || presence.getType() != Presence.Type.available) {
			return CONTACT_STATUS_DISCONNECT;
		}
		Presence.Mode mode = presence.getMode();
		if (mode == null || mode == Presence.Mode.available) {
			return CONTACT_STATUS_AVAILABLE;
		}
		switch (mode) {
		case chat:
			return CONTACT_STATUS_AVAILABLE_FOR_CHAT;
		case away:
			return CONTACT_STATUS_AWAY;
		case xa:
			return CONTACT_STATUS_UNAVAILABLE;
		default:
			return CONTACT_STATUS_BUSY;
		}
	}

	/** The Smack presence for an int state (what changeStatus sends). */
	public static Presence getPresenceFromStatus(int status, String text) {
		Presence presence;
		if (!statusOnline(status)) {
			presence = new Presence(Presence.Type.unavailable);
		} else {
			presence = new Presence(Presence.Type.available);
			if (status == CONTACT_STATUS_AVAILABLE_FOR_CHAT) {
				presence.setMode(Presence.Mode.chat);
			} else if (status == CONTACT_STATUS_AWAY) {
				presence.setMode(Presence.Mode.away);
			} else if (status == CONTACT_STATUS_UNAVAILABLE) {
				presence.setMode(Presence.Mode.xa);
			} else if (status == CONTACT_STATUS_BUSY) {
				presence.setMode(Presence.Mode.dnd);
			}
		}
		presence.setStatus(text);
		return presence;
	}

	/** Whether a contact in this state is online. */
	public static boolean statusOnline(int status) {
		return status != 0 && status != CONTACT_STATUS_DISCONNECT;
	}
}
