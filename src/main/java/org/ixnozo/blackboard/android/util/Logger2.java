package org.ixnozo.blackboard.android.util;

import android.util.Log;

public class Logger2 {

    private static final String TAG = "blackboard";

    /** Logs at the named level: "debug", "info", "warn" or "error" (anything else as info). */
    public static void log(String level, String message) {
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
}
