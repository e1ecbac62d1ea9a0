package com.ali.painting.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.HuabaApplication;
import com.ali.painting.http.HttpUtil;
import com.ali.painting.service.myservice.GameAdapter;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.Status;

import java.io.IOException;
import java.io.Reader;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XmppPing;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * The service's XMPP connection: logs in with the account preferences (account_username,
 * account_password) under the resource "HuaLiao", answers the server's pings, and holds the game
 * adapter, the roster and the chat manager of the connection. The server is the host of the
 * "painting.host" setting (the domain itself when unset) on port 5222, for the domain
 * PGUtil.JID_DOMAIN.
 */
public class XmppConnectionAdapter {

	public static final String RESOURCE = "HuaLiao";
	public static final int PORT = 5222;
	private static final String TAG = "XmppConnectionAdapter";

	private final HuaLiaoService mService;
	private XMPPConnection mAdaptee;
	private GameAdapter mGameAdapter;
	private RosterAdapter mRoster;
	private ChatManagerAdapter mChatManager;

	public XmppConnectionAdapter(HuaLiaoService service) {
		mService = service;
	}

	/**
	 * Connects and logs in unless already logged in; false when there is no account or the
	 * server refuses it.
	 */
	public synchronized boolean login() {
		if (mAdaptee != null && mAdaptee.isAuthenticated()) {
			return true;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mService);
		String user = PGUtil.cutJid(settings.getString(HuabaApplication.ACCOUNT_USERNAME_KEY, ""));
		String password = settings.getString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "");
		if (PGUtil.isStringNull(user) || PGUtil.isStringNull(password)) {
			return false;
		}
		if (mAdaptee == null) {
			String host = System.getProperty(HttpUtil.HOST_PROPERTY);
			ConnectionConfiguration config = new ConnectionConfiguration(
					PGUtil.isStringNull(host) ? PGUtil.JID_DOMAIN : host, PORT, PGUtil.JID_DOMAIN);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			mAdaptee = new XMPPConnection(config) {
				/**
				 * Smack 3.2.1's packet writer can miss the wake-up of its shutdown and then never ends
				 * the stream, and closing the reader would wait for ever behind the read in progress:
				 * the reader is closed after the socket, whose close ends that read.
				 */
				@Override
				protected void shutdown(Presence unavailablePresence) {
					Reader open = reader;
					reader = null;
					super.shutdown(unavailablePresence);
					if (open != null) {
						try {
							open.close();
						} catch (IOException ignored) {
						}
					}
				}
			};
			mAdaptee.addPacketListener(new PingListener(), new PacketTypeFilter(XmppPing.class));
			mGameAdapter = new GameAdapter(mAdaptee);
		}
		try {
			if (!mAdaptee.isConnected()) {
				mAdaptee.connect();
			}
			mAdaptee.login(user, password, RESOURCE);
		} catch (XMPPException e) {
			Log.w(TAG, "login failed", e);
			mAdaptee.disconnect();
			return false;
		}
		if (mRoster == null) {
			mRoster = new RosterAdapter(mAdaptee.getRoster());
			mChatManager = new ChatManagerAdapter(mAdaptee.getChatManager(), mService, mRoster);
		}
		return true;
	}

	public void disconnect() {
		if (mAdaptee != null && mAdaptee.isConnected()) {
			mAdaptee.disconnect();
		}
	}

	/** Null until the first log-in. */
	public GameAdapter getGameAdapter() {
		return mGameAdapter;
	}

	/** Null until the first log-in. */
	public RosterAdapter getRoster() {
		return mRoster;
	}

	/** Null until the first log-in. */
	public ChatManagerAdapter getChatManager() {
		return mChatManager;
	}

	/** Sends our presence; nothing while not logged in. */
	public void changeStatus(int status, String msg) {
		if (mAdaptee != null && mAdaptee.isAuthenticated()) {
			mAdaptee.sendPacket(Status.getPresenceFromStatus(status, msg));
		}
	}

	/** Answers the server's pings (urn:xmpp:ping). */
	private class PingListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			IQ ping = (IQ) packet;
			if (ping.getType() == IQ.Type.GET) {
				mAdaptee.sendPacket(IQ.createResultIQ(ping));
			}
		}
	}
}
