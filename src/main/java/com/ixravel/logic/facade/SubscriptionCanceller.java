/*
 * Runs a stored Action when executed. recognizePicture hands one to the emitter so that disposing
 * ends the submit subscription.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Task;
import com.ixravel.core.observable.Action;

final class SubscriptionCanceller implements Task {

    private final Action subscription;

    private SubscriptionCanceller(Action subscription) {
        this.subscription = subscription;
    }

    static Task create(Action subscription) {
        return new SubscriptionCanceller(subscription);
    }

    @Override
    public void execute() {
        subscription.run();
    }

}
