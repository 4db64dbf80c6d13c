/*
 * Fixes the topic and message ids at construction and leaves the boolean flag to a setter.
 */
package com.ixravel.logic.http.request.topic;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Sets whether a topic shows only the messages of and with the teachers.
 */
public class UpdateTopicFilterTeacher extends AbstractRequest {

    private String topicId;
    private String messageId;
    /**
     * Holds false until setShowWithTeacher is called, so a request built without that call carries
     * false.
     */
    private boolean showWithTeacher;

    public UpdateTopicFilterTeacher(String topicId, String messageId) {
        this.topicId = topicId;
        this.messageId = messageId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setShowWithTeacher(boolean showWithTeacher) {
        this.showWithTeacher = showWithTeacher;
    }
}
