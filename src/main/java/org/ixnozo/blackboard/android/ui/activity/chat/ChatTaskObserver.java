package org.ixnozo.blackboard.android.ui.activity.chat;

import org.ixnozo.blackboard.android.event.Observer;
import org.ixnozo.blackboard.android.task.event.TaskEvent;

/** A background task of the topic finished: its statements kept on the device are shown again. */
class ChatTaskObserver implements Observer<TaskEvent> {
    private final ChatActivity activity;

    ChatTaskObserver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(TaskEvent event) {
        if (activity.topic != null) {
            activity.executeTask(new LoadHistoryLocalTask(activity, activity.topic.getId()));
        }
    }

    @Override
    public Class<TaskEvent> getTargetType() {
        return TaskEvent.class;
    }
}
