/*
 * Stand-in for the old Qiniu upload SDK (com.qiniu.*), which can't be had: the failure an upload
 * reports, with its HTTP status (0 when the request never got an answer).
 */
package com.qiniu.utils;

public class QiniuException extends Exception {

    public final int code;

    public QiniuException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
