/*
 * Writes to the Android log, either under the fixed tag at a level chosen by name, or under the
 * caller's tag through the per-level shortcuts.
 */
package org.ixnozo.blackboard.android.util;

import android.util.Log;

public class Logger2 {

    private static final String TAG = "blackboard";

    /** Logs at the named level: "debug", "info", "warn" or "error" (anything else as info). */
    public static void log(String level, String message) {
        // Levels are matched by exact, case-sensitive text, so "Debug" or null logs as info.
        if ("debug".equals(level)) {
            Log.d(TAG, message);
        } else if ("warn".equals(level)) {
            Log.w(TAG, message);
        } else if ("error".equals(level)) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
