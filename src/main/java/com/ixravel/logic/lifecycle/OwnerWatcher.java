package com.ixravel.logic.lifecycle;

import com.ixravel.commons.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners about lifecycle owners (screens, presenters) that were released, for
 * diagnosing leaks.
 */
public class OwnerWatcher {

    private static final OwnerWatcher INSTANCE = new OwnerWatcher();

    private final List<Callback<Object>> listeners = new CopyOnWriteArrayList<>();

    public static OwnerWatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(Callback<Object> listener) {
        listeners.add(listener);
    }
}
