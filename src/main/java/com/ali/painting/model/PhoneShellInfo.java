package com.ali.painting.model;

/**
 * The phone-case offer for one drawing (busiflow 1021/1): the drawing's picture, an advert, the
 * price (a whole number kept as text), a description and how many were sold.
 */
public class PhoneShellInfo {
	private String url;
	private String adurl;
	private String price;
	private String ctext;
	private int num;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAdurl() {
		return adurl;
	}
	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCtext() {
		return ctext;
	}
	public void setCtext(String ctext) {
		this.ctext = ctext;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public String toString() {
		return "PhoneShellInfo [url=" + url + ", adurl=" + adurl + ", price=" + price + ", ctext="
				+ ctext + ", num=" + num + "]";
	}
}
