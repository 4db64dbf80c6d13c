/*
 * A task that calls onComplete on a Subscriber when run. empty() posts it so that subscribers of
 * that cold instance receive completion.
 */
package com.ixravel.core.observable;

import com.ixravel.commons.Task;

final class CompleteTask implements Task {

    private final Subscriber observer;

    private CompleteTask(Subscriber observer) {
        this.observer = observer;
    }

    static Task of(Subscriber observer) {
        return new CompleteTask(observer);
    }

    @Override
    public void execute() {
        observer.onComplete();
    }
}
