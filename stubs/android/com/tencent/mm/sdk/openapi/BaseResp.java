/*
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which can't be had here: a plain
 * replacement with only the members the app calls. It behaves as the SDK does on a device without
 * WeChat: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/** A reply from WeChat; none ever comes here, as WeChat is not installed. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
