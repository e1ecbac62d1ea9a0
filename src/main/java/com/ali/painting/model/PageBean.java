/*
 * Mutable holder for one page record: three integer ids or positions, two URL strings, a text
 * string and a count, each read and written through a plain getter and setter with no checks, so
 * any field not set stays null or zero.
 */
package com.ali.painting.model;

public class PageBean{
	private String pageminurl;
	/**
	 * Defaults to zero until setPageid is called, so a zero id cannot be told apart from one that
	 * was never assigned.
	 */
	private int pageid;
	private int pageorder;
	private int pagenoteid;
	private String pageurl;
	private String pagetext;
	
	private int pagecomnum;
	
	public String getPageminurl() {
		return pageminurl;
	}
	public void setPageminurl(String pageminurl) {
		this.pageminurl = pageminurl;
	}
	public int getPageid() {
		return pageid;
	}
	public void setPageid(int pageid) {
		this.pageid = pageid;
	}
	public int getPageorder() {
		return pageorder;
	}
	public void setPageorder(int pageorder) {
		this.pageorder = pageorder;
	}
	public int getPagenoteid() {
		return pagenoteid;
	}
	public void setPagenoteid(int pagenoteid) {
		this.pagenoteid = pagenoteid;
	}
	public String getPageurl() {
		return pageurl;
	}
	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}
	public String getPagetext() {
		return pagetext;
	}
	public void setPagetext(String pagetext) {
		this.pagetext = pagetext;
	}
	public int getPagecomnum() {
		return pagecomnum;
	}
	public void setPagecomnum(int pagecomnum) {
		this.pagecomnum = pagecomnum;
	}
}
