package org.ixnozo.blackboard.android.observer;

import com.ixravel.core.observable.Observable;

/**
 * Collapses every event except onStart into one onFinished call, so it can run several times for
 * one stream.
 */
public abstract class SimpleCallback implements Observable.Observer {

    @Override
    public void onStart() {
    }
    @Override
    public void onNext(Object o) {
        onFinished();
    }

    @Override
    public void onError2(Throwable throwable) {
        onFinished();
    }

    @Override
    public void onComplete2() {
        onFinished();
    }
    public abstract void onFinished();
}
