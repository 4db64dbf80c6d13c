package com.ixravel.core.observable;

/**
 * A {@link Source} written against its {@link CancellationToken}.
 */
public abstract class ObservableFunction<T> implements Source<T> {

    public abstract void onSubscribe(Subscriber<T> subscriber, CancellationToken token);

    @Override
    public void subscribe(Subscriber<T> subscriber, TaskQueue disposables) {
        onSubscribe(subscriber, disposables);
    }
}
