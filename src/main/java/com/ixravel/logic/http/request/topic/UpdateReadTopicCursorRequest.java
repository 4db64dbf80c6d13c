package com.ixravel.logic.http.request.topic;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Marks a topic read up to a time (the cursor, the time of the last message seen).
 */
public class UpdateReadTopicCursorRequest extends AbstractRequest {

    private String topicId;
    private long cursor;

    public UpdateReadTopicCursorRequest(String topicId, long cursor) {
        this.topicId = topicId;
        this.cursor = cursor;
    }

    public String getTopicId() {
        return topicId;
    }

    public long getCursor() {
        return cursor;
    }
}
