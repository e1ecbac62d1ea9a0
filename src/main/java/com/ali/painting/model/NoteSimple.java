/*
 * Holds one related work's jid, face url, note id, url and relation string. It must stay
 * Serializable because Note is Serializable and holds these in relist; a non-serializable element
 * there would make serializing that Note fail.
 */
package com.ali.painting.model;

import java.io.Serializable;

//贴贴 相关作品
public class NoteSimple implements Serializable {
    private String jid;

    private String faceurl;
    private int noteid;
    private String url;
    private String relation;

    public int getNoteid() {
        return noteid;
    }

    public void setNoteid(int noteid) {
        this.noteid = noteid;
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

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Fixed, so serialized instances stay readable after recompiling; changing it makes older
     * serialized data fail to load.
     */
    private static final long serialVersionUID = -3176655018891569752L;
}
