/*
 * Debug logging under the tag "PaySdk" that writes only while debug is true, which is off by
 * default.
 */
package com.valrelio.payprod.util;

import android.util.Log;

public class Logger {

    public static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.d("PaySdk", msg);
        }
    }
}
