/*
 * Plain holder for one cached topic reply row, with a text id, topic id, content, time, status,
 * raw text and message type, all set through setters after the no-argument constructor. timestamp
 * is a primitive long, so it can never be null and defaults to 0, while status is a boxed Integer
 * that stays null until set.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "TOPIC_REPLY_MESSAGE_CACHE_TABLE1". One reply in a topic; status is the ordinal of TopicMessage.Status.
 */
public class TopicReplyMessageCacheTable {

    private String id;
    private String topicId;
    private String content;
    private long timestamp;
    private Integer status;
    private String raw;
    /**
     * messageType is a free-form String; nothing here limits its values.
     */
    private String messageType;

    public TopicReplyMessageCacheTable() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
