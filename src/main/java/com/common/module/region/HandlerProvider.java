package com.common.module.region;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers of the main thread and of one shared background thread, made on first use.
 */
public final class HandlerProvider {

    private static volatile Handler main;
    private static volatile Handler background;

    private HandlerProvider() {
    }

    public static Handler main() {
        if (main == null) {
            synchronized (HandlerProvider.class) {
                if (main == null) {
                    main = new Handler(Looper.getMainLooper());
                }
            }
        }
        return main;
    }

    public static Handler background() {
        if (background == null) {
            synchronized (HandlerProvider.class) {
                if (background == null) {
                    HandlerThread thread = new HandlerThread("background");
                    thread.start();
                    background = new Handler(thread.getLooper());
                }
            }
        }
        return background;
    }
}
