package com.ixravel.db.entity;

/**
 * Entity mapped to table "PRIVATE_CHATTING_CACHE_TABLE". One private conversation, by the other participant.
 */
public class PrivateChattingCacheTable {

    private String participantId;
    private String roomId;
    private int unreadCount;
    private Long readCursor;
    private long oppositeReadCursor;
    private long timestamp;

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

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getReadCursor() {
        return readCursor;
    }

    public void setReadCursor(Long readCursor) {
        this.readCursor = readCursor;
    }

    public long getOppositeReadCursor() {
        return oppositeReadCursor;
    }

    public void setOppositeReadCursor(long oppositeReadCursor) {
        this.oppositeReadCursor = oppositeReadCursor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
