/*
 * Pairs a name string with an integer count through plain getters and setters; both start as null
 * and zero.
 */
package com.ali.painting.model;

public class PhoneShellBean{
	private String phoneShellName;
	private int phoneShellNum;
	public String getPhoneShellName() {
		return phoneShellName;
	}
	public void setPhoneShellName(String phoneShellName) {
		this.phoneShellName = phoneShellName;
	}
	public int getPhoneShellNum() {
		return phoneShellNum;
	}
	public void setPhoneShellNum(int phoneShellNum) {
		this.phoneShellNum = phoneShellNum;
	}
}
