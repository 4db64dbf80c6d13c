package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.event.EventObserver;
import org.ixnozo.blackboard.android.event.ViewEvent;

/** A view event (a class was created, joined or left) loads both lists again. */
class ViewEventObserver extends EventObserver<ViewEvent> {
    private final ClassListActivity activity;

    ViewEventObserver(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(ViewEvent event) {
        activity.executeTask(new ClassroomLoadCallback(activity, true));
    }

    @Override
    public Class<ViewEvent> getTargetType() {
        return ViewEvent.class;
    }
}
