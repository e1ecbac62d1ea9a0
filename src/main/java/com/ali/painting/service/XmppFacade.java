/*
 * Exposes the service's XmppConnectionAdapter to bound screens by forwarding each call to it
 * unchanged.
 */
package com.ali.painting.service;

import com.ali.painting.service.aidl.IChatManager;
import com.ali.painting.service.aidl.IGame;
import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.service.aidl.IXmppFacade;

/**
 * What HuaLiaoService hands the screens that bind it: its connection's log-in, roster, chats,
 * game adapter and presence.
 */
public class XmppFacade extends IXmppFacade.Stub {

	private final XmppConnectionAdapter mConnection;

	public XmppFacade(XmppConnectionAdapter connection) {
		mConnection = connection;
	}

	@Override
	public boolean login() {
		return mConnection.login();
	}

	@Override
	public IRoster getRoster() {
		// This returns null until the first successful login, as does each of the other getters
		// here, because the adapter creates them inside login.
		return mConnection.getRoster();
	}

	@Override
	public IChatManager getChatManager() {
		return mConnection.getChatManager();
	}

	@Override
	public IGame getGameAdapter() {
		return mConnection.getGameAdapter();
	}

	@Override
	public void changeStatus(int status, String msg) {
		mConnection.changeStatus(status, msg);
	}
}
