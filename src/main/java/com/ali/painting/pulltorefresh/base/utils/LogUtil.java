package com.ali.painting.pulltorefresh.base.utils;

import android.util.Log;

import com.ali.painting.utils.PGUtil;

/**
 * Logging of the list pages, silent unless PGUtil.DEBUG.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		if (PGUtil.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
