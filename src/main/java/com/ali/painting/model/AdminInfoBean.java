/*
 * Holds an admin string and a jid string with plain getters and setters; both stay null until set.
 */
package com.ali.painting.model;

//贴贴 社长及管理员信息bean
public class AdminInfoBean {

    private String admin;
    private String jid;

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
