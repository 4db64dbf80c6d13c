package com.common.module.rx;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Rx subscriptions grouped by owner, disposed together when the owner goes away.
 */
public final class DisposableManager {

    private static final DisposableManager INSTANCE = new DisposableManager();

    private final Map<Object, CompositeDisposable> disposables = new HashMap<>();

    private DisposableManager() {
    }

    public static DisposableManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Object owner, Disposable disposable) {
        CompositeDisposable composite = disposables.get(owner);
        if (composite == null) {
            composite = new CompositeDisposable();
            disposables.put(owner, composite);
        }
        composite.add(disposable);
    }

    public synchronized void dispose(Object owner) {
        CompositeDisposable composite = disposables.remove(owner);
        if (composite != null) {
            composite.dispose();
        }
    }
}
