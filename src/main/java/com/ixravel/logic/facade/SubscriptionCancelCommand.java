/*
 * Wraps an Action as a Task whose execute runs it, so that ending a subscription can be handed
 * around as a Task. Construction goes through create.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionCancelCommand implements Task {

    private final Action subscription;

    private SubscriptionCancelCommand(Action subscription) {
        this.subscription = subscription;
    }

    static Task create(Action subscription) {
        return new SubscriptionCancelCommand(subscription);
    }

    @Override
    public void execute() {
        subscription.run();
    }

}
