package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

/**
 * Task wrapper that runs the given Action as its cancel step.
 */
final class ObservableCancelTask implements Task {
    private final Action target;

    private ObservableCancelTask(Action target) {
        this.target = target;
    }

    static Task of(Action target) {
        return new ObservableCancelTask(target);
    }

    /**
     * Runs the action on every call; it is not made idempotent here.
     */
    @Override
    public void execute() {
        target.run();
    }
}
