package com.ali.painting.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
     * The mutable bitmap kept under key (UIHelper.FRONT_KEY, BACK_KEY...), shared by the screens
     * that draw one layer: made (transparent) when missing, recycled or of another size, else
     * handed back as it was left; callers erase it when they start afresh.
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
     * A half-size preview of a saved screenshot, or null when it can't be read; the caller owns
     * it.
     */
    public Bitmap getShareBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return BitmapFactory.decodeFile(path, options);
    }
}
