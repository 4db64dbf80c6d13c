/*
 * Turns a CancellableFuture into a Task whose execute cancels it; recognizePicture passes one to
 * the emitter so disposing there stops the upload.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class FutureCanceller implements Task {

    private final CancellableFuture future;

    private FutureCanceller(CancellableFuture future) {
        this.future = future;
    }

    static Task create(CancellableFuture future) {
        return new FutureCanceller(future);
    }

    @Override
    public void execute() {
        future.cancel();
    }

}
