/*
 * Stand-in for WeChat's old open SDK (com.tencent.mm.sdk), which can't be had here: a plain
 * replacement with only the members the app calls. It behaves as the SDK does on a device without
 * WeChat: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi();
    }

    /**
     * WeChat is never installed here: registering and sending fail (false). handleIntent reads a
     * message that WeChat would hand to the app in the intent's extras (command type 4, "show
     * message", with its app-extend object) and passes it to the handler's onReq.
     */
    private static class NoWeChatApi implements IWXAPI {
        private static final String TAG = "WXAPI";

        @Override
        public boolean registerApp(String appId) {
            Log.w(TAG, "registerApp: WeChat is not installed");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w(TAG, "sendReq: WeChat is not installed, nothing sent");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || b.getInt("_wxapi_command_type", 0) != ShowMessageFromWX.TYPE) {
                return false;
            }
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = b.getString("_wxappextendobject_extInfo");
            obj.filePath = b.getString("_wxappextendobject_filePath");
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.transaction = b.getString("_wxapi_basereq_transaction");
            req.message = new WXMediaMessage(obj);
            req.message.title = b.getString("_wxobject_title");
            req.message.description = b.getString("_wxobject_description");
            handler.onReq(req);
            return true;
        }
    }
}
