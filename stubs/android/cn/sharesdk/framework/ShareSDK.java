/*
 * Stand-in for ShareSDK (cn.sharesdk), which can't be had here: a plain replacement with only
 * the members the app calls. No share platform is installed or set up, so every share reports
 * that its platform is not there.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    /** The named platform; sharing on it fails, as its app is not there. */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
    }
}
