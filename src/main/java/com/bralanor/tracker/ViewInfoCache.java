/*
 * Holds details of recently clicked views, keyed by view hash, in one lazily made instance that
 * keeps at most MAX_SIZE entries.
 */
package com.bralanor.tracker;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last clicked views' details by view hash, at most 200, the oldest dropped first.
 */
public final class ViewInfoCache {

    private static final int MAX_SIZE = 200;
    private static volatile ViewInfoCache instance;

    /**
     * The third argument, true, orders entries by access, so putting a hash again moves it to the
     * newest end. removeEldestEntry then drops the least recently used entry once a put brings the
     * size to 201.
     */
    private final Map<String, Map<String, Object>> cache = new LinkedHashMap<String, Map<String, Object>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, Object>> eldest) {
            return size() > MAX_SIZE;
        }
    };

    private ViewInfoCache() {
    }

    public static ViewInfoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewInfoCache.class) {
                if (instance == null) {
                    instance = new ViewInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized because LinkedHashMap is not thread-safe, and in access order even a put of a
     * known key reorders the map.
     */
    public synchronized void put(String viewHash, Map<String, Object> info) {
        cache.put(viewHash, info);
    }
}
