/*
 * Holds one note entry: three ints for id, a count and a type, and three strings for URL, author
 * and name, each with a plain getter and setter and no checks.
 */
package com.ali.painting.model;

public class SearchNoteBean {
	/**
	 * All three default to zero until set; this notetype does not share RankInfo's default of 3.
	 */
	private int noteid, num, notetype;
	private String noteurl, noteauthor, notename;
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getNotetype() {
		return notetype;
	}
	public void setNotetype(int notetype) {
		this.notetype = notetype;
	}
	public String getNoteauthor() {
		return noteauthor;
	}
	public void setNoteauthor(String noteauthor) {
		this.noteauthor = noteauthor;
	}
	public String getNotename() {
		return notename;
	}
	public void setNotename(String notename) {
		this.notename = notename;
	}
	public int getNoteid() {
		return noteid;
	}
	public void setNoteid(int noteid) {
		this.noteid = noteid;
	}
	public String getNoteurl() {
		return noteurl;
	}
	public void setNoteurl(String noteurl) {
		this.noteurl = noteurl;
	}
	
}
