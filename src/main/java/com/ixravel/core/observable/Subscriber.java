/*
 * Receives values, then either an error or completion, from a Source.
 */
package com.ixravel.core.observable;

public interface Subscriber<T> {

    void onNext(T obj);

    void onError(Throwable throwable);

    void onComplete();
}
