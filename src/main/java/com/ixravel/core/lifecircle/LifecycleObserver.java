package com.ixravel.core.lifecircle;

/**
 * Told of each lifecycle step of the owner it observes.
 */
public interface LifecycleObserver {

    void observe(LifeCycleOwner owner, Lifecycle.LifecycleState event);
}
