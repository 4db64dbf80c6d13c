package org.ixnozo.blackboard.android.event.entity;

/**
 * Posted when earlier messages (history) have been loaded.
 */
public class HistoryEvent {
}
