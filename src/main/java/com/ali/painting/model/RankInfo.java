/*
 * Carries a ranked note's text, ids, author name, headline and display flags, and lets Android
 * pass it between components as a Parcelable. Only headline, forumid and postid go through the
 * parcel: writeToParcel writes them in that order and CREATOR reads them back in the same order,
 * so the two must stay in step. Every other field comes out of createFromParcel holding its
 * declared default.
 */
package com.ali.painting.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RankInfo implements Parcelable {
    private String ctext;
    private int currentnum;
    /**
     * noteid is a String here, while SearchNoteBean and PhoneShellOrderBean in this package hold
     * it as an int.
     */
    private String jid, url, noteid, nickname;
    /**
     * Starts as "11" rather than null, and is the only string field carried across a parcel.
     */
    private String headline = "11";
    /**
     * notetype starts at 3 and anon at 1; after createFromParcel they hold these defaults again,
     * not the sender's values, because neither is parcelled.
     */
    private int forumid, postid, notetype = 3, anon = 1;

    public int getAnon() {
        return anon;
    }

    public void setAnon(int anon) {
        this.anon = anon;
    }

    public int getCurrentnum() {
        return currentnum;
    }

    public void setCurrentnum(int currentnum) {
        this.currentnum = currentnum;
    }

    public int getNotetype() {
        return notetype;
    }

    public void setNotetype(int notetype) {
        this.notetype = notetype;
    }

    public String getCtext() {
        return ctext;
    }

    public void setCtext(String ctext) {
        this.ctext = ctext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public int getForumid() {
        return forumid;
    }

    public void setForumid(int forumid) {
        this.forumid = forumid;
    }

    public int getPostid() {
        return postid;
    }

    public void setPostid(int postid) {
        this.postid = postid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader in CREATOR consumes a string and then two ints, so adding or reordering a
        // write here needs the same change there.
        dest.writeString(headline);
        dest.writeInt(forumid);
        dest.writeInt(postid);
    }

    public static final Parcelable.Creator<RankInfo> CREATOR = new Parcelable.Creator<RankInfo>() {
        @Override
        public RankInfo createFromParcel(Parcel source) {
            // Built with the no-arg constructor, so unparcelled fields keep their initializers,
            // e.g. notetype 3 and anon 1, while jid, url, noteid, nickname and ctext stay null.
            final RankInfo rankInfo = new RankInfo();
            rankInfo.setHeadline(source.readString());
            rankInfo.setForumid(source.readInt());
            rankInfo.setPostid(source.readInt());
            return rankInfo;
        }

        @Override
        public RankInfo[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new RankInfo[size];
        }
    };
}
