package com.ixravel.core.callback;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.response.ResponseData;

/**
 * Listeners of plain HTTP calls.
 */
public interface HttpCallback {

    /**
     * Receives the response of an HTTP call; only onValue is required, errors are ignored.
     */
    abstract class NetworkBaseObserver extends ValueListener.ValueListenerBase<ResponseData> {
    }
}
