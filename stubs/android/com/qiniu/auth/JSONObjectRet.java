/*
 * Stand-in for the old Qiniu upload SDK (com.qiniu.*), which can't be had: the callback of an
 * upload. onProcess reports bytes sent, then onSuccess gets the server's JSON answer or onFailure
 * the error.
 */
package com.qiniu.auth;

import com.qiniu.utils.QiniuException;

import org.json.JSONObject;

public abstract class JSONObjectRet {

    public void onProcess(long current, long total) {
    }

    public abstract void onSuccess(JSONObject resp);

    public abstract void onFailure(QiniuException ex);
}
