package com.ali.painting.service.aidl;

import com.ali.painting.service.aidl.IRoster;
import com.ali.painting.service.aidl.IChatManager;
import com.ali.painting.service.aidl.IGame;

/**
 * What HuaLiaoService offers the screens that bind it.
 */
interface IXmppFacade {
    /** Connects and logs in with the stored account, if not done yet; true once logged in. */
    boolean login();
    IRoster getRoster();
    IChatManager getChatManager();
    IGame getGameAdapter();
    void changeStatus(int status, String msg);
}
