/*
 * Writes messages to Android's error log under the tag "OkHttp", but only while the static enabled
 * flag is true; otherwise each call does nothing.
 */
package com.raltetec.globalcard.apigw.okHttp.config;

import android.util.Log;

public class OkHttpLogger {
    private static boolean enabled = false;
    public static void log(String message) {
       if (enabled){
           Log.e("OkHttp", message);
       }
    }
}
