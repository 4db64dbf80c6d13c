/*
 * Builds the history request and reads its answer. writeFields puts the requested size into the
 * body. readFields turns each element of the answer's "notifications" array into a
 * NotificationMessage through that message's own parse.
 */
package com.ixravel.logic.socket.message;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.socket.SocketMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the last size notifications missed while offline; the answer (same type) carries them.
 */
@PacketDefinition(type = 64, label = "history")
public class HistoryMessage2 extends SocketMessage {

    /**
     * The number of notifications to request; it is 0 until setSize is called and is sent as is.
     */
    private int size;
    private final List<NotificationMessage> notifications = new ArrayList<>();

    public void setSize(int size) {
        this.size = size;
    }

    public List<NotificationMessage> getNotifications() {
        return notifications;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("size", size);
    }

    @Override
    protected void readFields(JSONObject json) {
        JSONArray array = SafeJson.optJsonArray(json, "notifications");
        // readFields adds to the list without clearing it, so parsing two answers into one object
        // keeps the notifications of both.
        for (int i = 0; i < array.length(); i++) {
            NotificationMessage notification = new NotificationMessage();
            // Each notification parses its own id and fields, so it keeps the id it was pushed
            // with rather than this message's id.
            notification.parse(SafeJson.optJsonObject(array, i));
            notifications.add(notification);
        }
    }
}
