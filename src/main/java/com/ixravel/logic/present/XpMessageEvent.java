package com.ixravel.logic.present;

/**
 * A pushed event for the XP pages: its type and the ids of the item, its sender and the result it
 * concerns.
 */
public class XpMessageEvent {

    private final String type;
    private final String id;
    private final String senderId;
    private final String resultId;

    public XpMessageEvent(String type, String id, String senderId, String resultId) {
        this.type = type;
        this.id = id;
        this.senderId = senderId;
        this.resultId = resultId;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getResultId() {
        return resultId;
    }
}
