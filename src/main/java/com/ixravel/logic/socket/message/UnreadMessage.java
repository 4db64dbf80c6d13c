package com.ixravel.logic.socket.message;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.socket.SocketMessage;

import org.json.JSONObject;

/**
 * Asks how many notifications arrived while offline; the answer (same type) gives the total.
 */
@PacketDefinition(type = 4, label = "unread")
public class UnreadMessage extends SocketMessage {

    private long total;

    @Override
    protected void readFields(JSONObject json) {
        total = SafeJson.optLong2(json, "total", 0L);
    }

    public long getTotal() {
        return total;
    }
}
