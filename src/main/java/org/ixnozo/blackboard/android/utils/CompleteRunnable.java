/*
 * Wraps an RxJava emitter so that running it completes that emitter, which lets completion be
 * posted to another thread as a plain Runnable.
 */
package org.ixnozo.blackboard.android.utils;

import io.reactivex.ObservableEmitter;

final class CompleteRunnable implements Runnable {
    private final ObservableEmitter emitter;

    private CompleteRunnable(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Runnable create(ObservableEmitter emitter) {
        return new CompleteRunnable(emitter);
    }

    @Override
    public void run() {
        emitter.onComplete();
    }
}
