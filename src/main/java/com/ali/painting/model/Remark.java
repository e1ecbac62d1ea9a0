/*
 * Pairs a comment's text with a jid string, both stored and returned as given through plain
 * getters and setters.
 */
package com.ali.painting.model;

public class Remark{
	private String remark_content;
	private String remark_jid;
	public String getRemark_jid() {
		return remark_jid;
	}
	public void setRemark_jid(String remark_jid) {
		this.remark_jid = remark_jid;
	}
	public String getRemark_content() {
		return remark_content;
	}
	public void setRemark_content(String remark_content) {
		this.remark_content = remark_content;
	}
}
