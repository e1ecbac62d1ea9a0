/*
 * Stand-in for the old Qiniu upload SDK (com.qiniu.*), which can't be had: extra parameters of an
 * upload. Entries whose name starts with "x:" are sent along and come back in the answer.
 */
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {

    public HashMap<String, String> params = new HashMap<String, String>();
}
