package org.ixnozo.blackboard.android.event;

/**
 * Posted when what the screens show has changed (new messages, classes, members), so open screens
 * refresh.
 */
public class ViewEvent {
}
