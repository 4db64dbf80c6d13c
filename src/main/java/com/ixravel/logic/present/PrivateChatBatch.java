/*
 * Batch of private chat messages and conversation ids, optionally with a version number. The
 * factories create one of these shapes, and messagesFor picks out messages belonging to one
 * conversation.
 */
package com.ixravel.logic.present;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.ArrayList;
import java.util.List;

//多会话消息类
public class PrivateChatBatch {

    private List<PrivateChatMessage> messages = new ArrayList<>();
    private List<String> conversationIds = new ArrayList<>();
    /**
     * Stays 0 unless set through the long constructor, which in turn leaves both lists empty.
     */
    private long version = 0;

    public PrivateChatBatch() {
    }

    public PrivateChatBatch(long version) {
        this.version = version;
    }

    /**
     * Stores the given lists directly, without copying, and accepts null for either.
     */
    public PrivateChatBatch(List<PrivateChatMessage> messages, List<String> ids) {
        this.messages = messages;
        this.conversationIds = ids;
    }

    /**
     * The message and the id are added at the same index, 0, so both lists keep a matching order.
     */
    public static PrivateChatBatch ofMessageAndId(PrivateChatMessage message, String id) {
        PrivateChatBatch value = new PrivateChatBatch();
        value.messages.add(message);
        value.conversationIds.add(id);
        return value;
    }

    public static PrivateChatBatch ofMessage(PrivateChatMessage message) {
        PrivateChatBatch value = new PrivateChatBatch();
        value.messages.add(message);
        return value;
    }

    public static PrivateChatBatch ofConversationId(String id) {
        PrivateChatBatch value = new PrivateChatBatch();
        value.conversationIds.add(id);
        return value;
    }

    /**
     * Keeps the caller's list itself, while conversationIds stays empty.
     */
    public static PrivateChatBatch ofMessages(List<PrivateChatMessage> messages) {
        PrivateChatBatch value = new PrivateChatBatch();
        value.messages = messages;
        return value;
    }

    public long getVersion() {
        return version;
    }

    public List<PrivateChatMessage> getMessages() {
        return messages;
    }

    public List<String> getConversationIds() {
        return conversationIds;
    }

    /**
     * Returns a new list of the messages whose conversation id matches, in batch order, or an
     * empty list if none do.
     */
    public List<PrivateChatMessage> messagesFor(String conversationId) {
        List<PrivateChatMessage> result = new ArrayList<>();
        for (PrivateChatMessage message : messages) {
            if (StringUtils.equals(conversationId, message.getConversationId())) {
                result.add(message);
            }
        }
        return result;
    }
}
