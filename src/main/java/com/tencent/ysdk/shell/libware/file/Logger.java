/*
 * Static pass-throughs to android.util.Log at debug, warning and error levels. Only the
 * one-argument error method uses the fixed default tag.
 */
package com.tencent.ysdk.shell.libware.file;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public class Logger {
    private static final String DEFAULT_TAG = "YSDK";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        // The message is the throwable's toString, or "null", with its stack trace attached.
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }
}
