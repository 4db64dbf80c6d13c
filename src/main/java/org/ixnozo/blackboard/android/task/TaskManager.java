package org.ixnozo.blackboard.android.task;

import org.ixnozo.blackboard.android.event.EventCenter;
import org.ixnozo.blackboard.android.event.Observer;
import org.ixnozo.blackboard.android.task.event.TaskEvent;

/**
 * The screens' view of the background tasks: an observer registered here is told (through the event hub) of each
 * TaskEvent posted when a task has finished.
 */
public class TaskManager {

    private final EventCenter eventCenter;

    public TaskManager(EventCenter eventCenter) {
        this.eventCenter = eventCenter;
    }

    public void registerObserver(Observer<TaskEvent> observer) {
        eventCenter.register(observer);
    }

    public void unregisterObserver(Observer<TaskEvent> observer) {
        eventCenter.unregister(observer);
    }
}
