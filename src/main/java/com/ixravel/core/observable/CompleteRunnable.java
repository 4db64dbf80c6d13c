/*
 * A task that calls onComplete on a Subscriber when run. observeOn posts it to deliver completion
 * through the data store.
 */
package com.ixravel.core.observable;

import com.ixravel.commons.Task;

final class CompleteRunnable implements Task {

    private final Subscriber observer;

    private CompleteRunnable(Subscriber observer) {
        this.observer = observer;
    }

    static Task of(Subscriber observer) {
        return new CompleteRunnable(observer);
    }

    @Override
    public void execute() {
        observer.onComplete();
    }
}
