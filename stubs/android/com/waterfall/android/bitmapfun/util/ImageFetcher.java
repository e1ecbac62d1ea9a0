/*
 * Stand-in for the BitmapFun image fetcher (com.waterfall.android.bitmapfun.util), which can't be
 * had: a small working replacement with the members the app calls. It downloads an image on a
 * thread of its own through HttpUtil (so the painting.host setting applies; a plain file path is
 * read from disk), decodes it sampled down to the size asked for, and sets it on the ImageView on
 * the main thread unless the view has been given another URL in the meantime (kept here, not in
 * the view's tag, which stays the caller's).
 */
package com.waterfall.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ali.painting.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    /** The URL each view waits for (touched on the main thread only). */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private int mLoadingImage;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Images are fetched to fit a square of this size. */
    public ImageFetcher(Context context, int size) {
        this(context, size, size);
    }

    public ImageFetcher(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    /** The drawable shown while an image loads. */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /** Loads the image into the view, fitted to size (or to the fetcher's size when null). */
    public void loadImage(String url, ImageView view, Point size) {
        int w = size != null && size.x > 0 ? size.x : mWidth;
        int h = size != null && size.y > 0 ? size.y : mHeight;
        load(url, view, w, h);
    }

    /** Loads the image into the view at the fetcher's size; the result is set through a handler. */
    public void loadImageByHandler(String url, ImageView view) {
        load(url, view, mWidth, mHeight);
    }

    private void load(final String url, final ImageView view, final int w, final int h) {
        if (view == null) {
            return;
        }
        PENDING.put(view, url);
        if (mLoadingImage != 0) {
            view.setImageResource(mLoadingImage);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = decode(fetch(url), w, h);
                if (b == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(PENDING.get(view))) {
                            view.setImageBitmap(b);
                        }
                    }
                });
            }
        });
    }

    /** The bytes at url (http or a file path), or null. */
    static byte[] fetch(String url) {
        InputStream in = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = url.startsWith("https://") ? HttpUtil.openHttpsConnection(url)
                        : HttpUtil.openHttpConnection(url);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // closing only
                }
            }
        }
    }

    /** The picture in data, sampled down to about w x h, or null. */
    static Bitmap decode(byte[] data, int w, int h) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
