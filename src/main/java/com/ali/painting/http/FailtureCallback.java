package com.ali.painting.http;

/**
 * 接口方法回调
 * 
 */
public interface FailtureCallback {
	/**
	 * 回调函数，主线程调用
	 * @param failureCode
	 */
	public void doException(int failureCode);

}
