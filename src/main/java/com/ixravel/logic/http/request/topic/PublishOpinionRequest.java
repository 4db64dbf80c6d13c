package com.ixravel.logic.http.request.topic;

import com.ixravel.logic.http.request.message.PublishMessageRequestBase;

/**
 * A message in a topic (messageId set by the client, or the message commented on): the content of
 * the base, which is uploaded first.
 */
public class PublishOpinionRequest extends PublishMessageRequestBase {

    private String messageId;
    private String topicId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
