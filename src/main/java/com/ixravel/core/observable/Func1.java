package com.ixravel.core.observable;

/**
 * A one-argument function, given to {@link Observable#map}.
 */
public abstract class Func1<T, R> implements Observable.Mapper<T, R> {

    public abstract R call(T t);

    @Override
    public R map(T t) {
        return call(t);
    }
}
