/*
 * A task that calls onStart on one Observable.Observer when run. addObserver queues it, so that
 * observer is told when the instance is disposed.
 */
package com.ixravel.core.observable;

import com.ixravel.commons.Task;

final class ActionTask implements Task {

    private final Observable.Observer action;

    private ActionTask(Observable.Observer action) {
        this.action = action;
    }

    static Task of(Observable.Observer action) {
        return new ActionTask(action);
    }

    @Override
    public void execute() {
        action.onStart();
    }
}
