package com.ali.painting.mode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The share platforms' stored tokens: one preferences file per platform ("share_sina",
 * "share_tencent", "share_renren"), keys such as "expires" (milliseconds). A missing key reads "".
 */
public class ShareUtils {

	private ShareUtils() {
	}

	private static SharedPreferences prefs(Context context, String platform) {
		return context.getSharedPreferences("share_" + platform, Context.MODE_PRIVATE);
	}

	public static String getValueByKey(Context context, String platform, String key) {
		return prefs(context, platform).getString(key, "");
	}

	public static void delValueByKey(Context context, String platform, String key) {
		prefs(context, platform).edit().remove(key).commit();
	}
}
