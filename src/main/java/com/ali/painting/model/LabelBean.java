/*
 * Plain mutable holder for one label's data: its id and plateid, a name, a user's jid and
 * nickname, the int counters pv and replys, a text status and a long comtime. It has no logic.
 * Each getter returns what its setter last stored, or 0 or null before any set.
 */
package com.ali.painting.model;

public class LabelBean {

    private int id;
    private int plateid;
    private String labelName;
    private String jid;
    private String nickName;
    private int pv;
    private int replys;
    /**
     * Text here, unlike the int status of the market beans.
     */
    private String status;
    /**
     * Kept as a long; nothing in this class gives its unit.
     */
    private long comtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlateid() {
        return plateid;
    }

    public void setPlateid(int plateid) {
        this.plateid = plateid;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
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

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getReplys() {
        return replys;
    }

    public void setReplys(int replys) {
        this.replys = replys;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getComtime() {
        return comtime;
    }

    public void setComtime(long comtime) {
        this.comtime = comtime;
    }

}
