/*
 * One row of the recent-chat list. ChatList finds rows by jid: adding a whole row replaces the one
 * with the same jid, while adding by jid and name skips it. A row made from a jid and name gets
 * its uri from Contact.makeXmppUri and its time from System.currentTimeMillis, in milliseconds.
 */
package com.ali.painting.mode;

import android.net.Uri;

public class myFriend {

    private String jid;
    private String name;
    private String body;
    private String avatarID;
    private long time;
    /**
     * The uri is stored, not derived here, so a later setJid leaves the old uri in place.
     */
    private Uri uri;
    /**
     * Both flags start false.
     */
    private boolean newMsg;
    private boolean systemMes;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAvatarID() {
        return avatarID;
    }

    public void setAvatarID(String avatarID) {
        this.avatarID = avatarID;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isNewMsg() {
        return newMsg;
    }

    public void setNewMsg(boolean newMsg) {
        this.newMsg = newMsg;
    }

    public boolean isSystemMes() {
        return systemMes;
    }

    public void setSystemMes(boolean systemMes) {
        this.systemMes = systemMes;
    }

}
