/*
 * Adapts an Action to Task by running it in execute; AnswerSurveyV2Packet installs one as the
 * cancellation once its HTTP request is under way.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionReleaseAction implements Task {
    private final Action subscription;
    private SubscriptionReleaseAction(Action subscription) {
        this.subscription = subscription;
    }
    static Task of(Action subscription) {
        return new SubscriptionReleaseAction(subscription);
    }
    @Override
    public void execute() {
        subscription.run();
    }
}
