/*
 * Wraps a message list in a holder object without copying it.
 */
package com.ixravel.logic.present;

import com.ixravel.logic.model.Message;

import java.util.List;

public class MessageListHolder {

    private List<Message> messages;

    private MessageListHolder(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Stores the given reference, so the holder shares the caller's list and may hold null.
     */
    public static MessageListHolder of(List<Message> messages) {
        return new MessageListHolder(messages);
    }
}
