/*
 * Stand-in for ShareSDK (cn.sharesdk), which can't be had here: a plain replacement with only
 * the members the app calls. No share platform is installed or set up, so every share reports
 * that its platform is not there.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
