/*
 * Redraws a message list screen whenever a view event arrives, by handing its current messages
 * back to its adapter.
 */
package org.ixnozo.blackboard.android.ui.activity;

import org.ixnozo.blackboard.android.event.EventObserver;
import org.ixnozo.blackboard.android.event.ViewEvent;

/** A view event (e.g. a receipt answered elsewhere) redraws the message list. */
class AttitudeObserver extends EventObserver<ViewEvent> {
    private final BaseMsgListActivity activity;

    AttitudeObserver(BaseMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(ViewEvent event) {
        // Before the list is built either may be null, and the event is then ignored.
        if (activity.adapter != null && activity.messages != null) {
            activity.adapter.setMessages(activity.messages);
        }
    }

    @Override
    public Class<ViewEvent> getTargetType() {
        return ViewEvent.class;
    }
}
