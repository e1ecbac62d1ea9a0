package com.ali.painting.service.myservice;

/**
 * Callback through which each server response is passed on for handling.
 */
public interface GameListener {
	
	/**
	 * to handle the response
	 */
	public void handleEvent(GameResponse response);
}
