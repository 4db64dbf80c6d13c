/*
 * Reads a pushed notification from the JSON body of its frame. readFields maps the two type
 * strings to enums and copies the class id, title, extra data, do-not-disturb flag and payload
 * object. Getters then return these values. When this message is sent, only the id goes into the
 * body, because writeFields is not overridden.
 */
package com.ixravel.logic.socket.message;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.model.PushMessageType;
import com.ixravel.logic.model.SocketMessageType;
import com.ixravel.logic.socket.SocketMessage;

import org.json.JSONObject;

/**
 * A pushed event: its kind (messageType), the kind of message it concerns (pushType), the class,
 * a title, extra data, whether to notify silently, and the event's own JSON (payload).
 */
@PacketDefinition(type = 8, label = "notification")
public class NotificationMessage extends SocketMessage {

    /**
     * Both kinds start as UNKNOWN, so they are not null before parse. After parse they hold
     * whatever each from method maps the string to.
     */
    private SocketMessageType messageType = SocketMessageType.UNKNOWN;
    private PushMessageType pushType = PushMessageType.UNKNOWN;
    private String classroomId;
    private String title;
    private String extraData;
    private boolean doNotDisturb;
    /**
     * Stays null when the body has no "payload" key, so getPayload can return null.
     */
    private JSONObject payload;

    @Override
    protected void readFields(JSONObject json) {
        messageType = SocketMessageType.from(SafeJson.optStringOrEmpty(json, "messageType"));
        pushType = PushMessageType.from(SafeJson.optStringOrEmpty(json, "pushType"));
        classroomId = SafeJson.optStringOrEmpty(json, "classroomId");
        title = SafeJson.optStringOrEmpty(json, "title");
        extraData = SafeJson.optStringOrEmpty(json, "extraData");
        doNotDisturb = SafeJson.optBoolean(json, "doNotDisturb");
        // The key is checked first, so an absent payload gives null instead of whatever
        // optJsonObject returns for a missing key.
        payload = SafeJson.hasKey(json, "payload") ? SafeJson.optJsonObject(json, "payload") : null;
    }

    public SocketMessageType getMessageType() {
        return messageType;
    }

    public PushMessageType getPushType() {
        return pushType;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public String getTitle() {
        return title;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
