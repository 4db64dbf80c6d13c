/*
 * Adapts an Action to Task by running it in execute; AnswerSurveyV2Packet.submitAnswer installs
 * one so that cancelling runs its send() subscription action.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionUnsubscribeAction implements Task {
    private final Action subscription;
    private SubscriptionUnsubscribeAction(Action subscription) {
        this.subscription = subscription;
    }
    static Task of(Action subscription) {
        return new SubscriptionUnsubscribeAction(subscription);
    }
    @Override
    public void execute() {
        subscription.run();
    }
}
