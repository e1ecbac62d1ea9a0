/*
 * Holds one reply in a post list: ids, text, the replier's jid, nickname and photo, a headline, a
 * status string, counters, a create time and attached Note objects. Unlike the other fields,
 * replyStatus, num and isRead have explicit initial values. A fresh instance therefore reports an
 * empty status and 0 for both counters rather than null.
 */
package com.ali.painting.model;

import java.util.ArrayList;

//帖子列表
public class LabelReplyBean {

    private String replayPhoto;

    private int replyId;
    private int replayid2;
    private String replyCText;
    private String replyJid;
    private String replyNickName;
    private String headLine;
    /**
     * Starts as an empty string, so getReplyStatus returns "" rather than null until set; a null
     * passed to setReplyStatus is stored as is.
     */
    private String replyStatus = "";
    private int num = 0;
    private int isRead = 0;

    /**
     * Null until set. The setter keeps the caller's list, not a copy, so later changes to that
     * list show through getReplyAttachList.
     */
    private ArrayList<Note> replyAttachList;

    private long replyCreateTime;

    public String getReplayPhoto() {
        return replayPhoto;
    }

    public void setReplayPhoto(String replayPhoto) {
        this.replayPhoto = replayPhoto;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getReplayid2() {
        return replayid2;
    }

    public void setReplayid2(int replayid2) {
        this.replayid2 = replayid2;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getHeadLine() {
        return headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getReplyCText() {
        return replyCText;
    }

    public void setReplyCText(String replyCText) {
        this.replyCText = replyCText;
    }

    public String getReplyJid() {
        return replyJid;
    }

    public void setReplyJid(String replyJid) {
        this.replyJid = replyJid;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public ArrayList<Note> getReplyAttachList() {
        return replyAttachList;
    }

    public void setReplyAttachList(ArrayList<Note> replyAttachList) {
        this.replyAttachList = replyAttachList;
    }

    public String getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(String replyStatus) {
        this.replyStatus = replyStatus;
    }

    public long getReplyCreateTime() {
        return replyCreateTime;
    }

    public void setReplyCreateTime(long replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }

}
