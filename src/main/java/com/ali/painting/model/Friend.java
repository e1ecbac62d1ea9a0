/*
 * Holds one user's jid, nickname, gender int, zone and avatar url with getters and setters; all
 * are null or 0 until set.
 */
package com.ali.painting.model;

//贴贴 粉丝 宠物
public class Friend {
    private String mJid;//贴贴用户的 id
    private String mNickname;//贴贴用户的 昵称
    private int mGender;//贴贴用户的 性别
    private String mZone;//贴贴用户的 城市
    private String url;//头像地址

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZone() {
        return mZone;
    }

    /**
     * Writes mZone, the field getZone returns, despite the differing method name.
     */
    public void setZoon(String zone) {
        mZone = zone;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getJid() {
        return mJid;
    }

    public void setJid(String jid) {
        this.mJid = jid;
    }

}
