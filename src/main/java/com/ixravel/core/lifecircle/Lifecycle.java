package com.ixravel.core.lifecircle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lifecycle of one owner: its steps are passed to the observers in the order they were
 * added; after ON_DESTROY the observers are dropped.
 */
public class Lifecycle {

    public enum LifecycleState {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }

    private final LifeCycleOwner owner;
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public Lifecycle(LifeCycleOwner owner) {
        this.owner = owner;
    }

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    /**
     * Called by the owner at each step.
     */
    public void dispatch(LifecycleState state) {
        for (LifecycleObserver observer : observers) {
            observer.observe(owner, state);
        }
        if (state == LifecycleState.ON_DESTROY) {
            observers.clear();
        }
    }
}
