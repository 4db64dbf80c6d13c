package org.ixnozo.blackboard.android.observer;

import com.ixravel.core.observable.Observable;

/**
 * Collapses every event except onSubscribe into one onFinished call, so it can run several times for
 * one stream.
 */
public abstract class SimpleCallback implements Observable.Observer {

    @Override
    public void onSubscribe() {
    }
    @Override
    public void onNext(Object o) {
        onFinished();
    }

    @Override
    public void onError(Throwable throwable) {
        onFinished();
    }

    @Override
    public void onStart() {
        onFinished();
    }
    public abstract void onFinished();
}
