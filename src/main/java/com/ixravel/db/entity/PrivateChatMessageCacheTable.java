/*
 * Plain holder for one cached private chat message row, read and written by
 * PrivateChatMessageCacheTableDao. Every field is a reference type, so any of them can be null;
 * timestamp and status are boxed so that a NULL column comes back as null instead of 0. The id is
 * the primary key and must be set before the row is inserted.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "PRIVATE_CHAT_MESSAGE_CACHE_TABLE". One private chat message; status is the ordinal of PrivateChatMessage.Status.
 */
public class PrivateChatMessageCacheTable {

    private String id;
    private String conversationId;
    private String senderId;
    private String content;
    /**
     * Boxed so that an unknown time stays null rather than 0.
     */
    private Long timestamp;
    private Integer status;
    private String raw;

    public PrivateChatMessageCacheTable() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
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
}
