package com.ali.painting.http;

/**
 * 更新画面的消息
 *
 */
public class HandlerMsg {

	/**刷新UI**/
	public final static int REFRESH_UI = 1000;
	/**返回错误**/
	public final static int RETURN_FAIL = 1001;
	/**返回错误:1**/
	public final static int RETURN_FAIL_1 = 1002;
	/**开始加载图片**/
    public final static int START_LOAD_IMAGE = 1003;
}
