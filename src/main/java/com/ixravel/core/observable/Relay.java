/*
 * Exposes the Subscriber that an Observable hands to its source, so callers can push events into
 * that Observable directly.
 */
package com.ixravel.core.observable;

/**
 * 中转类，保存数据源的订阅者，以便直接向其发送事件
 *
 */
public class Relay<T> {

    private Subscriber<T> observer;

    private Observable<T> observable;

    public Relay() {
        // The Observable is hot, so this source runs inside the constructor and getObserver is
        // non-null once the constructor returns.
        observable = Observable.create(new Source<T>() {
            @Override
            public void subscribe(Subscriber<T> observer, TaskQueue disposables) {
                Relay.this.observer = observer;
            }
        });
    }

    public Subscriber<T> getObserver() {
        return observer;
    }

    public Observable<T> getObservable() {
        return observable;
    }
}
