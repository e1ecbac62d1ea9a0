/*
 * Carries one book's details plus an ordered list of PageBean entries. The scalar fields are plain
 * get/set pairs, and only the list has logic. The list starts null and is created lazily by
 * addToList or addAllToList, or replaced wholesale by setList, so code that reads getList before
 * any of these must handle null. removeFromList and clearList accept a null list without throwing.
 */
package com.ali.painting.model;

import java.util.ArrayList;

//贴贴 book
public class BookBean {

    private int bookid;   //    int	 (书id)
    private int bookscore;     //    int	 (书评分)
    private int covernoteid;     //    int	 (书封面图id)
    private String covernotesmallurl;  //    String (书封面图缩略图path)
    private String covernotebigurl;    //     String (书封面图正常图path)
    private String bookbrief;  //     String (book简介)
    private int bookstatus;    //    int (book状态)
    private int bookvotes;   //    int (book票数)
    private int bookcomnum;     //    int (book评论数)
    private String bookname;    //    String (book名)
    private String author;    //        String (作者)
    private String jid;   //    String (jid)
    private long updatetime;   //    long (updatetime)
    /**
     * Null until the first add or setList; clearList empties it but never sets it back to null.
     */
    private ArrayList<PageBean> list;

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getBookscore() {
        return bookscore;
    }

    public void setBookscore(int bookscore) {
        this.bookscore = bookscore;
    }

    public int getCovernoteid() {
        return covernoteid;
    }

    public void setCovernoteid(int covernoteid) {
        this.covernoteid = covernoteid;
    }

    public String getCovernotesmallurl() {
        return covernotesmallurl;
    }

    public void setCovernotesmallurl(String covernotesmallurl) {
        this.covernotesmallurl = covernotesmallurl;
    }

    public String getCovernotebigurl() {
        return covernotebigurl;
    }

    public void setCovernotebigurl(String covernotebigurl) {
        this.covernotebigurl = covernotebigurl;
    }

    public String getBookbrief() {
        return bookbrief;
    }

    public void setBookbrief(String bookbrief) {
        this.bookbrief = bookbrief;
    }

    public int getBookstatus() {
        return bookstatus;
    }

    public void setBookstatus(int bookstatus) {
        this.bookstatus = bookstatus;
    }

    public int getBookvotes() {
        return bookvotes;
    }

    public void setBookvotes(int bookvotes) {
        this.bookvotes = bookvotes;
    }

    public int getBookcomnum() {
        return bookcomnum;
    }

    public void setBookcomnum(int bookcomnum) {
        this.bookcomnum = bookcomnum;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Returns the live list, not a copy, or null if nothing has been added or set yet.
     */
    public ArrayList<PageBean> getList() {
        return list;
    }

    /**
     * Keeps the caller's list object itself, so later addToList or removeFromList calls also
     * change the list the caller still holds.
     */
    public void setList(ArrayList<PageBean> list) {
        this.list = list;
    }

    /**
     * Creates the list on first use, so callers need not call setList first.
     */
    public void addToList(PageBean bean) {
        if (null == list) {
            list = new ArrayList<>();
        }
        list.add(bean);
    }

    /**
     * tlist must not be null: ArrayList.addAll throws NullPointerException on a null argument,
     * even after the lazy creation above has run.
     */
    public void addAllToList(ArrayList<PageBean> tlist) {
        if (null == list) {
            list = new ArrayList<>();
        }
        list.addAll(tlist);
    }

    /**
     * Returns the removed entry, or null when the list is missing or pos is past the end. With
     * three entries, pos 2 removes and returns the last one, while pos 3 returns null and leaves
     * the list alone. Only the upper bound is checked, so pos must be non-negative.
     */
    public PageBean removeFromList(int pos) {
        if (null != list && list.size() > pos) {
            return list.remove(pos);
        }
        return null;
    }

    public void clearList() {
        if (null != list) {
            list.clear();
        }
    }
}
