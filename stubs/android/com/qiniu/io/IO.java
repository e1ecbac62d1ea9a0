/*
 * Stand-in for the old Qiniu upload SDK (com.qiniu.*), which can't be had. putFile really uploads:
 * it posts the file's bytes to the upload endpoint of the app's backend,
 * POST http://uploads.example:8900/upload?token=<uptoken>&key=<key>[&x:...=...], on a thread of its
 * own, through HttpUtil so that the painting.host setting applies, and reports the JSON answer
 * ({"key":...,"hash":...}) or the failure to the callback.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;

import com.ali.painting.http.HttpUtil;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class IO {

    /** The upload endpoint; its host is replaced by the painting.host setting. */
    public static final String UP_HOST = "http://uploads.example:8900/upload";

    public static void putFile(final Context context, final String uptoken, final String key, final Uri uri,
            final PutExtra extra, final JSONObjectRet ret) {
        new Thread("qiniu-put") {
            @Override
            public void run() {
                try {
                    byte[] data = read(context, uri);
                    // Token, key and x: parameters travel in the query string, and the body is the
                    // raw file bytes; the Qiniu SDK sends these as fields of a multipart form.
                    StringBuilder url = new StringBuilder(UP_HOST);
                    url.append("?token=").append(URLEncoder.encode(uptoken == null ? "" : uptoken, "UTF-8"));
                    if (key != null) {
                        url.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
                    }
                    if (extra != null && extra.params != null) {
                        for (Map.Entry<String, String> e : extra.params.entrySet()) {
                            if (e.getKey().startsWith("x:")) {
                                url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                            }
                        }
                    }
                    HttpURLConnection conn = HttpUtil.openHttpConnection(url.toString());
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    ret.onProcess(data.length, data.length);
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = in == null ? "" : new String(readAll(in), "UTF-8");
                    conn.disconnect();
                    if (code != 200) {
                        ret.onFailure(new QiniuException(code, body, null));
                    } else {
                        ret.onSuccess(new JSONObject(body));
                    }
                } catch (Exception e) {
                    ret.onFailure(new QiniuException(0, String.valueOf(e.getMessage()), e));
                }
            }
        }.start();
    }

    private static byte[] read(Context context, Uri uri) throws Exception {
        InputStream in;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            in = new FileInputStream(new File(uri.getPath()));
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
