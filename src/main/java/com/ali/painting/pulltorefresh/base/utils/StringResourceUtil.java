/*
 * Looks up string and string-array resources through the Resources that BaseApplication stores in
 * onCreate, so callers need no Context.
 */
package com.ali.painting.pulltorefresh.base.utils;

import com.ali.painting.pulltorefresh.base.BaseApplication;

public class StringResourceUtil {
	public static String getStringById(int strId) {
		return BaseApplication.RESOURCES.getString(strId);
	}
	
	public static String[] getStringArray(int arrayId){
		return BaseApplication.RESOURCES.getStringArray(arrayId);
	}
}
