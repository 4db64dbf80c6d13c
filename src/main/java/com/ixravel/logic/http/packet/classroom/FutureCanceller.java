/*
 * Wraps a CancellableFuture in a Task so that running the task cancels the future; instances are
 * built only through the static factory.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class FutureCanceller implements Task {
    private final CancellableFuture future;

    private FutureCanceller(CancellableFuture future) {
        this.future = future;
    }

    static Task of(CancellableFuture future) {
        return new FutureCanceller(future);
    }

    @Override
    public void execute() {
        future.cancel();
    }
}
