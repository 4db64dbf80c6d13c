/*
 * Adapts an observable Action to the Task interface: execute runs the wrapped action on each call,
 * and of exposes the concrete class rather than Task.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionDisposeAction implements Task {
    private final Action subscription;
    private SubscriptionDisposeAction(Action subscription) {
        this.subscription = subscription;
    }
    static SubscriptionDisposeAction of(Action subscription) {
        return new SubscriptionDisposeAction(subscription);
    }
    @Override
    public void execute() {
        subscription.run();
    }
}
