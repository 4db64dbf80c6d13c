package com.common.module.region;

import android.os.HandlerThread;

/**
 * Named background threads with their own looper.
 */
public final class ThreadManager {

    private ThreadManager() {
    }

    /** A started HandlerThread; priority is a java.lang.Thread priority (e.g. Thread.MIN_PRIORITY). */
    public static HandlerThread createThread(String name, int priority) {
        HandlerThread thread = new HandlerThread(name);
        thread.setPriority(priority);
        thread.start();
        return thread;
    }
}
