/*
 * Plain holder for one cached private conversation row, keyed by participantId and read and
 * written by PrivateChattingCacheTableDao. All six fields are reference types and may be null; the
 * numeric ones are boxed so that an unset count, cursor or time is stored and read back as NULL
 * instead of 0.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "PRIVATE_CHATTING_CACHE_TABLE". One private conversation, by the other participant.
 */
public class PrivateChattingCacheTable {

    private String participantId;
    private String roomId;
    private Integer unreadCount;
    /**
     * Both read cursors are stored as independent nullable Long columns; nothing in this code
     * keeps them ordered relative to each other.
     */
    private Long readCursor;
    private Long oppositeReadCursor;
    private Long timestamp;

    public PrivateChattingCacheTable() {
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getReadCursor() {
        return readCursor;
    }

    public void setReadCursor(Long readCursor) {
        this.readCursor = readCursor;
    }

    public Long getOppositeReadCursor() {
        return oppositeReadCursor;
    }

    public void setOppositeReadCursor(Long oppositeReadCursor) {
        this.oppositeReadCursor = oppositeReadCursor;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
