/*
 * Catches exceptions thrown on the Android main thread and passes them to a CrashListener. install
 * wraps the listener in an ErrorHandler and stores it on a lazily created singleton.
 * installHandler then posts a task to the main looper that runs Looper.loop() inside an endless
 * catch loop. An exception therefore ends only the current pass, and message processing starts
 * again. Exceptions on other threads never reach this code.
 */
package com.ixravel.component;

import android.os.Handler;
import android.os.Looper;

/**
 * 异常拦截器
 *
 */
public final class CrashHandler {

    private static CrashHandler instance = null;
    private ErrorHandler handler;

    private CrashHandler() {
    }

    private static CrashHandler getInstance() {
        // Double-checked creation: the second test under the class lock stops two threads from
        // both creating an instance.
        if (CrashHandler.instance == null) {
            synchronized (CrashHandler.class) {
                if (CrashHandler.instance == null) {
                    CrashHandler.instance = new CrashHandler();
                }
            }
        }
        return CrashHandler.instance;
    }

    private static CrashHandler setHandler(ErrorHandler handler) {
        return CrashHandler.getInstance().installHandler(handler);
    }

    public static CrashHandler install(final CrashListener listener) {
        return CrashHandler.setHandler(new ErrorHandler() {
            @Override
            public void handle(Thread t, Throwable e) {
                // A null throwable or a null listener is ignored.
                if (e != null && listener != null) {
                    listener.onCrash(t, e);
                }
            }
        });
    }

    private CrashHandler installHandler(ErrorHandler handler) {
        // Each install replaces the stored handler, so only the latest listener is notified.
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();//主线程的异常会从这里抛出
                    } catch (Throwable e) {
                        notifyError(e, Looper.getMainLooper().getThread());
                    }
                }
            }
        });
        return CrashHandler.instance;
    }

    private void notifyError(Throwable e, Thread t) {
        if (this.handler != null) {
            this.handler.handle(t, e);
        }
    }

    public interface ErrorHandler {

        void handle(Thread t, Throwable e);
    }
}
