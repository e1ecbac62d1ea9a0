/*
 * Integer result codes that HttpRequestUtil passes to FailtureCallback.doException; SUCCESS is 0,
 * generic, null-object and IO failures are negative, and connection, session, protocol and network
 * states are positive.
 */
package com.ali.painting.http;

public class Failure {
	/** 请求成功 **/
	public static final int SUCCESS = 0;
	/** 未知错误 **/
	public static final int ERROER = -1;
	/** 返回对象为空 **/
	public static final int NULL_OBJECT = -2;
	/** IO错误 **/
	public static final int IO_ERROR = -3;
	/**服务器链接打开失败**/
	public static final int URL_CAN_NOT_OPEN = 7;
	/**session过期**/
	public static final int SESSION_ERROR = 8;
	/**协议格式错误**/
	public static final int PROTOLCOL_ERROR = 9;
	/**没有网络**/
	public static final int NET_IS_CLOSE = 10;
	public int mFailureCode = 0;
}
