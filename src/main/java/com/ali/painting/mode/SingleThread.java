/*
 * Holds a lazily created singleton with one boolean flag, read and written through synchronized
 * accessors.
 */
package com.ali.painting.mode;

public class SingleThread {
	
	private static SingleThread singleThread=null;
	private boolean ischangeChat=false;
	
	private static synchronized void syncInit(){
		// Checking again inside the synchronized method keeps two threads that both pass the outer
		// null check from creating two instances.
		if(singleThread==null){
			singleThread=new SingleThread();
		}
	}
    
	public static SingleThread getInstance(){
		if(singleThread==null){
			syncInit();
		}
		return singleThread;
	}

	public synchronized void setIschangeChat(boolean ischangeChat) {
		this.ischangeChat = ischangeChat;
	}

	public synchronized boolean getIschangeChat() {
		return ischangeChat;
	}

}
