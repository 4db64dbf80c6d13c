/*
 * Reads and writes tracker settings in the private preferences file tracker_config through one
 * lazily made instance. Each setter writes with apply: it returns at once, later reads in this
 * process already see the new value, and the write to disk happens in the background.
 */
package com.bralanor.tracker.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracker settings kept in preferences: whether the visual tracker is on, which one-off events
 * are still to be tracked, the recognised image ids already handled and how often a guide was
 * shown.
 */
public final class ConfigChecker {

    private static final String PREFS = "tracker_config";
    private static final String KEY_TRACKER_ENABLED = "tracker_enabled";
    private static final String KEY_TRACKED_PREFIX = "tracked_";
    private static final String KEY_IDS = "ids";
    private static final String KEY_SHOW_COUNT = "show_count";

    private static volatile ConfigChecker instance;

    private final SharedPreferences prefs;

    private ConfigChecker(Context context) {
        // The application context is used so that the singleton keeps no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConfigChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigChecker.class) {
                if (instance == null) {
                    instance = new ConfigChecker(context);
                }
            }
        }
        return instance;
    }

    public boolean isTrackerEnabled() {
        return prefs.getBoolean(KEY_TRACKER_ENABLED, false);
    }

    public void setTrackerEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_TRACKER_ENABLED, enabled).apply();
    }

    /**
     * An event is tracked until it is set otherwise.
     */
    public boolean isTracked(String eventId) {
        // Each event has its own key; for example, eventId "share" is stored under
        // "tracked_share". A key that was never set reads as true.
        return prefs.getBoolean(KEY_TRACKED_PREFIX + eventId, true);
    }

    public void setTracked(String eventId, boolean tracked) {
        prefs.edit().putBoolean(KEY_TRACKED_PREFIX + eventId, tracked).apply();
    }

    public boolean contains(String id) {
        return prefs.getStringSet(KEY_IDS, new HashSet<String>()).contains(id);
    }

    public void put(String id) {
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back. Adding an id that is already present leaves the stored set unchanged.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(id);
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    public int getShowCount() {
        return prefs.getInt(KEY_SHOW_COUNT, 0);
    }

    public void increaseShowCount() {
        // Reads the current count, which is 0 when unset, and stores one more.
        prefs.edit().putInt(KEY_SHOW_COUNT, getShowCount() + 1).apply();
    }
}
