/*
 * Makes a CancellableFuture usable as a Task: execute forwards to cancel. The static create
 * factory is the only route to an instance.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class CancelFutureTask implements Task {

    private final CancellableFuture future;

    private CancelFutureTask(CancellableFuture future) {
        this.future = future;
    }

    static Task create(CancellableFuture future) {
        return new CancelFutureTask(future);
    }

    @Override
    public void execute() {
        this.future.cancel();
    }
}
