/*
 * Holds one mutable word-list name that starts as an empty string.
 */
package com.ali.painting.service.myservice;

public class Words {
	private String wordsName = "";
	
	public void setWordsName(String wn){
		wordsName = wn;
	}
	
	public String getWordsName(){
		return wordsName;
	}
}
