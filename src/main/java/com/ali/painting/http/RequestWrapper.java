package com.ali.painting.http;

/**
 * 请求装饰，要发出的请求request要使用的方法
 * 
 * 如果装饰T
 * 
 */
public class RequestWrapper<T> {
	/** mUrl Request的地址 */
	public String mUrl;
	/** Request请求所用的方法 */
	public String mMethod;
	/** 自定的的参数的装饰 **/
	public ParamWraper mParamWraper;
	/** 已经封装好的json转换过程 **/
	public ParserJson<T> mParser;
	/** 结束之后需要做的操作 **/
	public FailtureCallback fCallback;
	/**
	 * Not set or read by HttpRequestUtil. The outcome reaches fCallback instead.
	 */
	public int code;
}
