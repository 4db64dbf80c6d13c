/*
 * Adapts an observable Action, such as the handle returned by subscribe, to the Task interface:
 * execute just runs the action. Instances come only from create.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionCancelAction implements Task {

    private final Action subscription;

    private SubscriptionCancelAction(Action subscription) {
        this.subscription = subscription;
    }

    static Task create(Action subscription) {
        return new SubscriptionCancelAction(subscription);
    }

    @Override
    public void execute() {
        subscription.run();
    }

}
