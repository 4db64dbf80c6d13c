/*
 * Wraps a CancellableFuture as a Task, so that running the task cancels that future. Instances are
 * made only through the static create factory.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class FutureCancelAction implements Task {

    private final CancellableFuture future;

    private FutureCancelAction(CancellableFuture future) {
        this.future = future;
    }

    static Task create(CancellableFuture future) {
        return new FutureCancelAction(future);
    }

    @Override
    public void execute() {
        future.cancel();
    }

}
