package org.ixnozo.blackboard.android.mvp;

import com.google.common.base.Optional;
import com.ixravel.core.observable.Action;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A presenter holds its view until destroy; the view is read through an Optional, absent once the
 * presenter is destroyed. Subscriptions handed to addDisposable end with destroy.
 */
public class BasePresenter<V> {

    private V view;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<Action> actions = new ArrayList<>();

    public BasePresenter(V view) {
        this.view = view;
    }

    public Optional<V> getView() {
        return Optional.fromNullable(view);
    }

    /** Same as getView. */
    public Optional<V> getView2() {
        return getView();
    }

    /** Same as getView. */
    public Optional<V> getOptionalView() {
        return getView();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /** An unsubscribe action of com.ixravel.core.observable, run on destroy. */
    public void addDisposable(Action unsubscribe) {
        if (unsubscribe != null) {
            actions.add(unsubscribe);
        }
    }

    /** Keeps each unsubscribe action of the presenter's requests, run on destroy like addDisposable's. */
    public void addRequests(Action... requests) {
        for (Action request : requests) {
            addDisposable(request);
        }
    }

    public void addRequests(Disposable request) {
        addDisposable(request);
    }

    /** Ends every subscription and lets the view go. */
    public void destroy() {
        disposables.clear();
        for (Action action : actions) {
            action.run();
        }
        actions.clear();
        view = null;
    }
}
