/*
 * Summary of one private chat with a participant, read from JSON by from; roomId is never read
 * there and is set separately.
 */
package com.ixravel.logic.model.privatechat;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class PrivateChattingModel {

    private String participantId;
    private long timestamp;
    private int unreadCount;
    private long readCursor;
    private long oppositeReadCursor;
    private String roomId = "";


    public String getParticipantId() {
        return participantId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getReadCursor() {
        return readCursor;
    }

    public long getOppositeReadCursor() {
        return oppositeReadCursor;
    }

    public String getRoomId(){
        return roomId;
    }

    /**
     * Stores null as an empty string, so getRoomId never returns null.
     */
    public void setRoomId(String roomId){
        this.roomId = roomId == null ? "" : roomId;
    }

    public void setParticipantId(String participantId){
        this.participantId = participantId;
    }

    /**
     * Timestamp and read cursors are read through optLongOrMinusOne and the unread count through
     * optIntOrZero; the JSON keys unread and participantReadCursor feed unreadCount and
     * oppositeReadCursor.
     */
    public static PrivateChattingModel from(JSONObject jsonObject) {
        PrivateChattingModel chatting = new PrivateChattingModel();
        chatting.participantId = SafeJson.optStringOrEmpty(jsonObject, "participantId");
        chatting.timestamp = SafeJson.optLongOrMinusOne(jsonObject, "timestamp");
        chatting.unreadCount = SafeJson.optIntOrZero(jsonObject, "unread");
        chatting.readCursor = SafeJson.optLongOrMinusOne(jsonObject, "readCursor");
        chatting.oppositeReadCursor = SafeJson.optLongOrMinusOne(jsonObject, "participantReadCursor");
        return chatting;
    }
}
