/*
 * Stores flags and strings in one private SharedPreferences file and puts a static in-memory cache
 * in front of it. On a read, a missing cache entry is loaded from the file and cached. A write
 * updates the cache first and then commits to disk. The cache is keyed by name alone and values
 * are cast on the way out, so reading a key with the wrong type throws ClassCastException. The
 * camera flag defaults to false.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class LocalPrefs {

    public static void setFirstBindCardCamera(Context context, boolean first) {
        Store.putBoolean(context, "is_first_bind_card_camera", first);
    }

    public static boolean isFirstBindCardCamera(Context context) {
        return Store.getBoolean(context, "is_first_bind_card_camera", false);
    }

    // SharedPreferences access with an in-memory cache
    public final static class Store {

        /**
         * Once a key is cached, later reads come from memory and the file is not read again.
         */
        private static Map<String, Object> cache = new HashMap<String, Object>();

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("GlobalCardLocal", Context.MODE_PRIVATE);
        }

        public static String getString(Context context, String key) {
            return getStringOrDefault(context, key, "");
        }

        public static String getStringOrDefault(Context context, String key, String defValue) {
            if (context == null || key == null) {
                return defValue;
            }
            String value = (String) cache.get(key);
            // If the key is missing from the file, the default of this first call is cached and
            // then returned to later callers, even when they pass a different default.
            if (value == null) {
                value = prefs(context).getString(key, defValue);
                cache.put(key, value);
            }
            return value;
        }

        public static boolean getBoolean(Context context, String key, boolean defValue) {
            if (context == null || key == null) {
                return defValue;
            }
            Boolean value = (Boolean) cache.get(key);
            if (value == null) {
                value = prefs(context).getBoolean(key, defValue);
                cache.put(key, value);
            }
            return value.booleanValue();
        }

        public static boolean putString(Context context, String key, String value) {
            if (context == null || key == null) {
                return false;
            }
            // Putting null caches null, which counts as a miss, so the next read reloads from the
            // file and, with the key removed, gets the default.
            cache.put(key, value);
            SharedPreferences.Editor editor = prefs(context).edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            // commit writes synchronously and returns false on failure, but the cache has already
            // been updated by then.
            return editor.commit();
        }

        public static boolean putBoolean(Context context, String key, boolean value) {
            if (context == null || key == null) {
                return false;
            }
            cache.put(key, value);
            SharedPreferences.Editor editor = prefs(context).edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }

    }

}
