/*
 * Holds one shared work's author name and avatar url, thumbnail url, name, time, size and a set of
 * int flags and counters, each with a getter and setter. No field has an initializer, so a new
 * instance has null strings and 0 for every number until the setters run. Note carries similar
 * stamp, store, comnum and anon values, but this class implements neither Parcelable nor
 * Serializable. It therefore cannot be put into an Intent or Bundle as either.
 */
package com.ali.painting.model;

//vip的照片收藏或畅想
public class NetNote {
    private String authorname;//作者的昵称
    private String authorurl;//作者的头像url
    private String noteurl;//作品的缩略图url
    private String notename;//作品的名称
    /**
     * notetime and notesize are long, so values beyond the int range fit; the other numeric fields
     * are int.
     */
    private long notetime;//作品的创建时间
    private long notesize;//作品的大小
    /**
     * stamp, store, anon and notetype are plain ints, and nothing in this class restricts them to
     * 0 or 1.
     */
    private int stamp;//作品是否印戳
    private int store;//作品是否被已收藏
    private int praise;//作品被赞的次数
    private int comnum;//作品被评论的次数
    private int anon;//作品是否屏蔽
    private int notetype;//作品是否是照片
    private String jid;   //    String (jid)


    public String getNotename() {
        return notename;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getAuthorurl() {
        return authorurl;
    }

    public void setAuthorurl(String authorurl) {
        this.authorurl = authorurl;
    }

    public String getNoteurl() {
        return noteurl;
    }

    public void setNoteurl(String noteurl) {
        this.noteurl = noteurl;
    }

    public long getNotetime() {
        return notetime;
    }

    public void setNotetime(long notetime) {
        this.notetime = notetime;
    }

    public long getNotesize() {
        return notesize;
    }

    public void setNotesize(long notesize) {
        this.notesize = notesize;
    }

    public int getStamp() {
        return stamp;
    }

    public void setStamp(int stamp) {
        this.stamp = stamp;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store) {
        this.store = store;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getComnum() {
        return comnum;
    }

    public void setComnum(int comnum) {
        this.comnum = comnum;
    }

    public int getAnon() {
        return anon;
    }

    public void setAnon(int anon) {
        this.anon = anon;
    }

    public int getNotetype() {
        return notetype;
    }

    public void setNotetype(int notetype) {
        this.notetype = notetype;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
