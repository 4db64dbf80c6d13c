/*
 * Forwards debug and warning messages unchanged to android.util.Log under the caller's tag.
 */
package com.xs.utils;

import android.util.Log;

/**
 * Log output of the speech engine.
 */
public final class LocalLog {

    private LocalLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
