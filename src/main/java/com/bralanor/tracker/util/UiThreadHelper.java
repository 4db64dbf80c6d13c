/*
 * Posts work to a Handler on the main looper, so each runnable runs on the main thread after at
 * least the given delay.
 */
package com.bralanor.tracker.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tracker work on the main thread.
 */
public final class UiThreadHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadHelper() {
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
