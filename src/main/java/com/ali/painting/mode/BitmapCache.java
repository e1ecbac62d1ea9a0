package com.ali.painting.mode;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * Bitmaps kept for reuse between screens, and the storage root they are saved under.
 */
public class BitmapCache {

    private static BitmapCache instance;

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
}
