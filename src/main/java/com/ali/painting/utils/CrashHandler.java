package com.ali.painting.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import android.content.Context;
import android.util.Log;

import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.UIHelper;

/**
 * Catches uncaught exceptions: writes the stack trace to <sd>/huaba/common/crash.txt, then hands
 * the exception on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        Log.e(TAG, text.toString());
        String sd = BitmapCache.getInstance().getSdPath();
        if (sd != null) {
            try {
                File dir = new File(sd + UIHelper.HUABA_COMMON);
                dir.mkdirs();
                FileWriter writer = new FileWriter(new File(dir, "crash.txt"), true);
                writer.write(text.toString());
                writer.close();
            } catch (Exception e) {
                Log.e(TAG, "crash log not written", e);
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
