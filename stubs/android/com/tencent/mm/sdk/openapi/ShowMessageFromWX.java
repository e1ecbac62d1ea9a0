/*
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which can't be had here: a plain
 * replacement with only the members the app calls. It behaves as the SDK does on a device without
 * WeChat: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/** WeChat asks the app to show a message the user opened in WeChat. */
public final class ShowMessageFromWX {
    static final int TYPE = 4;

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
