/*
 * Holds one message's data as plain serializable fields: its text, a jid and nickname, a
 * millisecond timestamp, an int type and an int read flag. getDate turns the timestamp into
 * display text.
 */
package com.ali.painting.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Feedback implements Serializable {

    private String content;
    private String jid;
    private String nickName;
    /**
     * Milliseconds since the epoch, since getDate passes it straight to new Date.
     */
    private long time;
    private int type;
    private int isRead;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * The time as the message list shows it.
     */
    public String getDate() {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
        // The device's default time zone applies, so time 0 prints as 1970-01-01 00:00 only where
        // that zone is UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

}
