package com.ixravel.core.lazy;

/**
 * A value created on first {@link #get()} and kept; creation runs once even with several
 * threads asking.
 */
public abstract class LazyValue<T> {

    private volatile boolean created;
    private T value;

    protected abstract T create();

    public T get() {
        if (!created) {
            synchronized (this) {
                if (!created) {
                    value = create();
                    created = true;
                }
            }
        }
        return value;
    }
}
