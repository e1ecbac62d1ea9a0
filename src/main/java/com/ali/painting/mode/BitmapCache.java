package com.ali.painting.mode;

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
}
