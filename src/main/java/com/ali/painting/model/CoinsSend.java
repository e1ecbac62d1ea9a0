package com.ali.painting.model;

//版主送积分记录
public class CoinsSend {

    /**
     * One reward in a plate's history: who gave it (nickname, jid), when (createtime, in the
     * server's seconds), how many points (givecredit) and to whom (vsjid, vsNickname).
     */
    private String nickname;
    private String jid;
    private long createtime;
    private int givecredit;
    private String vsjid;
    private String vsNickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getGivecredit() {
        return givecredit;
    }

    public void setGivecredit(int givecredit) {
        this.givecredit = givecredit;
    }

    public String getVsjid() {
        return vsjid;
    }

    public void setVsjid(String vsjid) {
        this.vsjid = vsjid;
    }

    public String getVsNickname() {
        return vsNickname;
    }

    public void setVsNickname(String vsNickname) {
        this.vsNickname = vsNickname;
    }
}
