/*
 * Task that cancels one CancellableFuture when executed; AbstractHttpPacket.send() queues one for
 * each request it starts.
 */
package com.ixravel.core.packet;

import com.ixravel.commons.Task;
import com.ixravel.core.network.CancellableFuture;

final class CancelFutureAction implements Task {

    private final CancellableFuture future;

    private CancelFutureAction(CancellableFuture future) {
        this.future = future;
    }

    static Task of(CancellableFuture future) {
        return new CancelFutureAction(future);
    }

    @Override
    public void execute() {
        future.cancel();
    }
}
