/*
 * Wraps a CancellableFuture in a Task whose execute cancels the future, so the cancellation can be
 * passed around and run wherever a Task is accepted.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class FutureCancelTask2 implements Task {
    private final CancellableFuture future;

    private FutureCancelTask2(CancellableFuture future) {
        this.future = future;
    }

    static Task of(CancellableFuture future) {
        return new FutureCancelTask2(future);
    }

    @Override
    public void execute() {
        future.cancel();
    }
}
