package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

/**
 * Bitmaps kept for reuse between screens, and the storage root they are saved under.
 */
public class BitmapCache {

    private static BitmapCache instance;
    /** Bitmaps kept under a key (UIHelper's keys, file paths). */
    private final java.util.HashMap<String, Bitmap> mCache = new java.util.HashMap<String, Bitmap>();

    private BitmapCache() {
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Recycles and forgets every kept bitmap (on exit and sign-out).
     */
    public synchronized void clearCache() {
        for (Bitmap bitmap : mCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mCache.clear();
    }

    /**
     * The external storage root, or null unless it is mounted and writable.
     */
    public String getSdPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite()) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * A new transparent, mutable ARGB_8888 bitmap of w x h (at least 1 x 1); the caller owns it.
     */
    public Bitmap getBitmap(int w, int h) {
        return Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
    }

    /**
     * The bitmap kept under key, or a new transparent w x h one kept there when there is none of
     * that size (or it was recycled).
     */
    public synchronized Bitmap getBitmap(String key, int w, int h) {
        Bitmap bitmap = mCache.get(key);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != Math.max(w, 1)
                || bitmap.getHeight() != Math.max(h, 1)) {
            bitmap = getBitmap(w, h);
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The picture of the file at path, or, when there is none, a white square as wide as the
     * screen to draw on.
     */
    public Bitmap getBitmap(Context context, String path) {
        Bitmap bitmap = path == null || path.length() == 0 ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            int w = context.getResources().getDisplayMetrics().widthPixels;
            bitmap = getBitmap(w, w);
            bitmap.eraseColor(Color.WHITE);
        }
        return bitmap;
    }

    /** Keeps the bitmap under key; it stays the caller's too, so nothing is recycled here. */
    public synchronized void addCacheBitmap(Bitmap bitmap, String key) {
        mCache.put(key, bitmap);
    }

    /** Forgets the bitmap kept under key (without recycling it: others may hold it). */
    public synchronized void removeKey(String key) {
        mCache.remove(key);
    }

    /**
     * A half-size preview of a saved screenshot, or null when it can't be read; the caller owns
     * it.
     */
    public Bitmap getShareBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return BitmapFactory.decodeFile(path, options);
    }
}
