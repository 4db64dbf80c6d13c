/*
 * Holds a topic id and the list of message ids, kept by reference; the topic id can be set but not
 * read back.
 */
package com.ixravel.logic.http.request.topic;

import com.ixravel.logic.http.request.AbstractRequest;

import java.util.List;

/**
 * Removes messages from a topic.
 */
public class RemoveTopicMessageRequest extends AbstractRequest {

    private String topicId;
    private List<String> messageIds;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }
}
