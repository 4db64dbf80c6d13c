/*
 * Turns an Action into a Task: each execute call runs the stored action. Instances are made only
 * through the static create factory.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class CancelDeferredRequest implements Task {

    private final Action request;

    private CancelDeferredRequest(Action request) {
        this.request = request;
    }

    static Task create(Action request) {
        return new CancelDeferredRequest(request);
    }

    @Override
    public void execute() {
        this.request.run();
    }
}
