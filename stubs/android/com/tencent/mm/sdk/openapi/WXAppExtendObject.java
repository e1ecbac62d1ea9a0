/*
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which can't be had here: a plain
 * replacement with only the members the app calls. It behaves as the SDK does on a device without
 * WeChat: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/** App data in a message: WeChat hands extInfo back to the app when the message is opened. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
    public byte[] fileData;
}
