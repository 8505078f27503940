/*
 * Forwards messages to android.util.Log. One static flag gates info and debug output, and messages
 * without a tag are filed under TAG.
 */
package com.lordavia.lib.core;

import android.util.Log;

/**
 * App-wide log. log and debug write only while debug is on; warnings and errors always do.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    /**
     * The flag is static, so one setDebug call switches gated output for the whole process. It is
     * off until set.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug)
            Log.i(tag, msg);
    }

    public static void debug(String msg) {
        if (debug)
            Log.d(TAG, msg);
    }

    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    public static void error(String msg, Throwable e) {
        error(TAG, msg, e);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /**
     * Logs at error level with no throwable, for messages that have no exception.
     */
    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
