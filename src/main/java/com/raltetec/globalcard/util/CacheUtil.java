/*
 * Process-wide static key-value store for passing objects between screens. Every method locks the
 * class, so calls from different threads never interleave. Entries stay until they are removed.
 */
package com.raltetec.globalcard.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values handed between screens, e.g. the scanner's result under "result".
 */
public class CacheUtil {
    /**
     * A HashMap accepts null keys and values, so get returns null both for a missing key and for a
     * stored null.
     */
    private static final Map<String, Object> cache = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public static synchronized Object get(String key) {
        return cache.get(key);
    }

    public static synchronized void remove(String key) {
        cache.remove(key);
    }
}
