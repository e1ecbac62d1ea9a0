package com.ali.painting.model;

/**
 * One need of the market (busiflow 1022/2 and 1022/3): its id, the forum post that describes it,
 * its state, the reward offered, its title and who asked.
 */
public class MarketBean {
	private int mktId;
	private int postid;
	private int status;
	private String amount;
	private String headline;
	private String jid;
	private String nickname;

	public int getMktId() {
		return mktId;
	}
	public void setMktId(int mktId) {
		this.mktId = mktId;
	}
	public int getPostid() {
		return postid;
	}
	public void setPostid(int postid) {
		this.postid = postid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
