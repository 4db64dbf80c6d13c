/*
 * Adapts an Action to the Task interface: execute simply runs the wrapped action, letting it be
 * kept and triggered like any other Task.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionCancelTask2 implements Task {
    private final Action target;

    private SubscriptionCancelTask2(Action target) {
        this.target = target;
    }

    static Task of(Action target) {
        return new SubscriptionCancelTask2(target);
    }

    @Override
    public void execute() {
        target.run();
    }
}
