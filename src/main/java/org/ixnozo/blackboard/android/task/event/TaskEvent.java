package org.ixnozo.blackboard.android.task.event;

/**
 * Posted when a background task (sending, loading) has finished.
 */
public class TaskEvent {
}
