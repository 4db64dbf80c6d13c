package org.ixnozo.blackboard.android.event.entity;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.MessageView;

/**
 * Posted when earlier messages (history) have been loaded.
 */
public class HistoryEvent {

    private final List<MessageView> messages;

    public HistoryEvent(List<MessageView> messages) {
        this.messages = messages;
    }

    /** The messages loaded. */
    public List<MessageView> getMessages() {
        return messages;
    }
}
