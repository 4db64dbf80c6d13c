/*
 * Wraps an Action as a Task so that executing it runs the action. The private constructor leaves
 * create as the sole way in.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class CancelFeedbackRequest implements Task {

    private final Action request;

    private CancelFeedbackRequest(Action request){
        this.request = request;
    }

    static Task create(Action request){
        return new CancelFeedbackRequest(request);
    }

    @Override
    public void execute() {
        this.request.run();
    }
}
