/*
 * Mutable record of one order: an integer id, two integer amounts and five strings, each set and
 * read through accessors that assign and return the reference or value as given, with no checks.
 */
package com.ali.painting.model;

public class PhoneShellOrderBean{
	private int noteid;
	/**
	 * status is a free-form string, so any set of allowed values is not enforced here and callers
	 * must agree on them.
	 */
	private String url, status, ctext, remark;
	/**
	 * Both start at zero until their setters run.
	 */
	private int price, hborders;
	private String shellUrl;

	public String getShellUrl() {
		return shellUrl;
	}

	public void setShellUrl(String shellUrl) {
		this.shellUrl = shellUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getHborders() {
		return hborders;
	}

	public void setHborders(int hborders) {
		this.hborders = hborders;
	}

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

	public String getCtext() {
		return ctext;
	}

	public void setCtext(String ctext) {
		this.ctext = ctext;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
