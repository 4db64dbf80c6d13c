/*
 * Describes a change to a message list, either as added and removed lists or as a bare changed
 * flag.
 */
package com.ixravel.logic.present;

import com.ixravel.logic.model.Message;

import java.util.List;

public class MessageDiff {

    private List<Message> added;
    private List<Message> removed;
    private boolean changed = false;

    public MessageDiff(List<Message> added, List<Message> removed) {
        // Supplying lists always marks the diff as changed, even if both lists are empty.
        this.changed = true;
        this.added = added;
        this.removed = removed;
    }

    /**
     * Here the added and removed lists stay null, so callers must check for null before reading
     * them.
     */
    public MessageDiff(boolean changed) {
        this.changed = changed;
    }

    public List<Message> getAdded() {
        return added;
    }

    public List<Message> getRemoved() {
        return removed;
    }

    public boolean isChanged() {
        return changed;
    }

}
