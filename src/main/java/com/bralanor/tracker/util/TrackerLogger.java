package com.bralanor.tracker.util;

import com.ixravel.commons.Logger2;

/**
 * Log lines of the tracker, marked as such.
 */
public final class TrackerLogger {

    private TrackerLogger() {
    }

    public static void log(String message) {
        Logger2.logInfo("[tracker] " + message);
    }
}
