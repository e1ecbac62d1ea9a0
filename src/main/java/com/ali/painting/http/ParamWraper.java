package com.ali.painting.http;

import java.io.OutputStream;

/**
 * 装载的参数类
 *
 */
public interface ParamWraper {
	/**
	 * 往流中写入参数
	 * 
	 * @param mOutputStream
	 */
	public void writeParam(OutputStream mOutputStream);

}
