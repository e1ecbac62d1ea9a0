/*
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which can't be had here: a plain
 * replacement with only the members the app calls. It behaves as the SDK does on a device without
 * WeChat: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/** The app sends a message to a WeChat chat or to the timeline. */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
