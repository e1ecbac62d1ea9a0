/*
 * Pairs a server event code, stored from busiCode unchanged, with its JSON payload for
 * GameListener.handleEvent.
 */
package com.ali.painting.service.myservice;

import org.json.JSONObject;

/**
 * response from server
 */
public class GameResponse {

	public int event;
    public JSONObject jsonContent; 
    
    public GameResponse(int busiCode, JSONObject jcontent) {
    	this.event = busiCode;
    	this.jsonContent = jcontent;
    }
}
