/*
 * Stand-in for ShareSDK (cn.sharesdk), which can't be had here: a plain replacement with only
 * the members the app calls. No share platform is installed or set up, so every share reports
 * that its platform is not there.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
