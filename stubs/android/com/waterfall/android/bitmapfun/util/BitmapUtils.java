/*
 * Stand-in for the BitmapFun helpers (com.waterfall.android.bitmapfun.util), which can't be had: a
 * small working replacement with the members the app calls. CONNECTION binds the app's
 * IBitmapHelperService; downLoadBitmap downloads a picture, through that service when it is bound
 * and otherwise on a thread of its own through HttpUtil (so the painting.host setting applies),
 * and hands the decoded bitmap (null on failure) to the listener on that background thread.
 */
package com.waterfall.android.bitmapfun.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.ali.painting.service.aidl.IBitmapHelper;
import com.ali.painting.service.aidl.IBitmapHelperListener;

public class BitmapUtils {

    public interface ScaleBitmapListener {
        void onExecuteFinish(Bitmap b);
    }

    private static volatile IBitmapHelper sHelper;

    /** Binds IBitmapHelperService; while bound, downloads go through it. */
    public static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sHelper = IBitmapHelper.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sHelper = null;
        }
    };

    public static void downLoadBitmap(final String url, final int w, final int h, final ScaleBitmapListener listener) {
        IBitmapHelper helper = sHelper;
        if (helper != null) {
            try {
                helper.downLoadImage(url, w, h, new IBitmapHelperListener.Stub() {
                    @Override
                    public void onFinishScaleBitmap(String filePath) {
                        listener.onExecuteFinish(filePath == null ? null : decodeFile(filePath, w, h));
                    }
                });
                return;
            } catch (Exception e) {
                sHelper = null;
            }
        }
        new Thread("bitmap-download") {
            @Override
            public void run() {
                listener.onExecuteFinish(ImageFetcher.decode(ImageFetcher.fetch(url), w, h));
            }
        }.start();
    }

    private static Bitmap decodeFile(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageFetcher.calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
