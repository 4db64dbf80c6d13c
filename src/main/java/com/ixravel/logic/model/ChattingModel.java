/*
 * Holds the state of one private chat conversation: its participant, room, latest timestamp,
 * unread count, both sides' read cursors, and optionally the last message and the other user. from
 * builds a model from a cached table row, turning the row's nullable boxed numbers into
 * primitives.
 */
package com.ixravel.logic.model;

import com.ixravel.db.entity.PrivateChattingCacheTable;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

public class ChattingModel {

    /**
     * A single public static instance created when the class loads and shared by every caller that
     * uses it; its fields are mutable through the setters.
     */
    public static ChattingModel emtpy = new ChattingModel();
    private String classroomId;
    private long timestamp;
    private int unreadCount;
    private long readCursor;
    private long oppositeReadCursor;
    private PrivateChatMessage lastMessage;
    private User user;
    /**
     * Starts as a non-null string, but setParticipantId and from can overwrite it with whatever
     * value they are given.
     */
    private String participantId = "";

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getReadCursor() {
        return readCursor;
    }

    public void setReadCursor(long readCursor) {
        this.readCursor = readCursor;
    }

    public long getOppositeReadCursor() {
        return oppositeReadCursor;
    }

    public void setOppositeReadCursor(long oppositeReadCursor) {
        this.oppositeReadCursor = oppositeReadCursor;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PrivateChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(PrivateChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Each nullable boxed field of the row is replaced by 0 when null. For example, a row with
     * readCursor null and unreadCount 3 gives readCursor 0 and unreadCount 3. The row's room id
     * becomes classroomId, and participantId is copied unchanged. lastMessage and user are not set
     * here and stay null.
     */
    public static ChattingModel from(PrivateChattingCacheTable item) {
        ChattingModel chattingModel = new ChattingModel();
        chattingModel.setOppositeReadCursor(item.getOppositeReadCursor() == null ? 0 : item.getOppositeReadCursor());
        chattingModel.setParticipantId(item.getParticipantId());
        chattingModel.setReadCursor(item.getReadCursor() == null ? 0 : item.getReadCursor());
        chattingModel.setTimestamp(item.getTimestamp() != null ? item.getTimestamp() : 0);
        chattingModel.setUnreadCount(item.getUnreadCount() == null ? 0 : item.getUnreadCount());
        chattingModel.setClassroomId(item.getRoomId());

        return chattingModel;
    }
}
