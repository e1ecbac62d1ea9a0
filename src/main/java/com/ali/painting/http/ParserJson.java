package com.ali.painting.http;

/**
 * json转换接口
 * 
 * @param <T>
 */
public interface ParserJson<T> {
	/**
	 * @param s
	 *            ：要进行转换的Json字符串
	 * @return 将Json字符串进行转换后，将对象返回
	 */
	public T parse(String s);
}
