package com.ixravel.logic.socket.message;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.socket.SocketMessage;

import org.json.JSONObject;

/**
 * The server's answer to a request (same id): whether it succeeded, and the server's time in ms.
 */
@PacketDefinition(type = -1, label = "ack")
public class AckMessage extends SocketMessage {

    private boolean success;
    private long serverTime;

    @Override
    protected void readFields(JSONObject json) {
        success = SafeJson.optBoolean(json, "successful");
        serverTime = SafeJson.optLong2(json, "serverTime", 0L);
    }

    public boolean isSuccess() {
        return success;
    }

    public long getServerTime() {
        return serverTime;
    }
}
