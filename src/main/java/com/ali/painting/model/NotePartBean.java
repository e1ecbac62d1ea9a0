/*
 * Holds one part of a work for a list: thumbnail url, headline, type, counts, a sequence number
 * and a uuid string, each behind a getter and setter with no checks. No field is initialized, so
 * strings start null and numbers start at 0.
 */
package com.ali.painting.model;

//贴贴 缩略图片 评论等信息列表
public class NotePartBean {

    private int anon;//否屏蔽
    private int comnum;//评论数
    private String headline;//标题
    private int notetype;//作品种类
    private String notepart;//作品部分的缩略图url

    /**
     * points is an unbounded int; any value, negative included, is stored as given.
     */
    private int points;//作品的心数

    private int num;//作品序号
    /**
     * A uuid string field of the same name also appears in NotePartResBean; this class stores it
     * unchanged.
     */
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getComnum() {
        return comnum;
    }

    public void setComnum(int comnum) {
        this.comnum = comnum;
    }

    public int getNotetype() {
        return notetype;
    }

    public void setNotetype(int notetype) {
        this.notetype = notetype;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public int getAnon() {
        return anon;
    }

    public void setAnon(int anon) {
        this.anon = anon;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getNotepart() {
        return notepart;
    }

    public void setNotepart(String notepart) {
        this.notepart = notepart;
    }
}
