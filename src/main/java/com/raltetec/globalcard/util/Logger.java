/*
 * Thin static wrappers over android.util.Log. log and d both write at debug level, and the
 * two-argument error logs the throwable with an empty message.
 */
package com.raltetec.globalcard.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
