/*
 * Makes a CancellableFuture into a Task that cancels it when executed. Callers obtain instances
 * only through create, since the constructor is private.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class CancelRetryFuture implements Task {

    private final CancellableFuture future;

    private CancelRetryFuture(CancellableFuture future) {
        this.future = future;
    }

    static Task create(CancellableFuture future) {
        return new CancelRetryFuture(future);
    }

    @Override
    public void execute() {
        this.future.cancel();
    }
}
