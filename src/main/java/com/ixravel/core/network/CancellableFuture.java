package com.ixravel.core.network;

/**
 * Handle of a running request or upload that can be cancelled.
 */
public interface CancellableFuture {

    void cancel();
}
