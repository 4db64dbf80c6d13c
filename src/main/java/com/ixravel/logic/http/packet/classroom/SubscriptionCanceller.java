/*
 * Adapts an Action, such as the one returned by subscribing to an Observable, to a Task that runs
 * it when executed. Instances come only from the static factory.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionCanceller implements Task {
    private final Action subscription;

    private SubscriptionCanceller(Action subscription) {
        this.subscription = subscription;
    }

    static Task of(Action subscription) {
        return new SubscriptionCanceller(subscription);
    }

    @Override
    public void execute() {
        subscription.run();
    }
}
