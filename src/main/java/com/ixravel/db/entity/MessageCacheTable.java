/*
 * Plain data holder that MessageCacheTableDao reads and writes, mapping each field to one column
 * in field order. The primitive fields timestamp, doNotDisturbing and unreadCount always hold a
 * value and default to 0 or false. The strings and isParticipate can be null.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "MESSAGE_CACHE_TABLE". One message of the feed; raw holds the message JSON.
 */
public class MessageCacheTable {

    private String id;
    private long timestamp;
    private String classroomId;
    private String senderId;
    private String category;
    private String topicId;
    private boolean doNotDisturbing;
    private String receipt;
    private int unreadCount;
    private String raw;
    /**
     * Boxed so that a third state, null, survives the database round trip. The DAO binds nothing
     * for null and reads a NULL column back as null, whereas doNotDisturbing is always stored as 0
     * or 1.
     */
    private Boolean isParticipate;

    public MessageCacheTable() {
    }

    /**
     * Sets only the id; every other field keeps its default until it is set.
     */
    public MessageCacheTable(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Named with get rather than is; bindValues in the DAO calls it by this name.
     */
    public boolean getDoNotDisturbing() {
        return doNotDisturbing;
    }

    public void setDoNotDisturbing(boolean doNotDisturbing) {
        this.doNotDisturbing = doNotDisturbing;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public Boolean getIsParticipate() {
        return isParticipate;
    }

    public void setIsParticipate(Boolean isParticipate) {
        this.isParticipate = isParticipate;
    }
}
