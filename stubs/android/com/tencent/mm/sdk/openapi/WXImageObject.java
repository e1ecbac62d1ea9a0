/*
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which can't be had here: a plain
 * replacement with only the members the app calls. It behaves as the SDK does on a device without
 * WeChat: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/** An image message; the picture is not kept, as nothing is ever sent. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public WXImageObject(Bitmap bitmap) {
    }
}
