package com.ixravel.coremedia;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs posted work one item at a time, in order.
 */
public final class DispatchQueue extends HandlerThread {

    private final Handler handler;

    public DispatchQueue(String threadName) {
        super(threadName);
        start();
        handler = new Handler(getLooper());
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }
}
