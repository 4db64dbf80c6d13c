package com.ixravel.logic.socket.message;

import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.socket.SocketMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first message on a new connection: identifies the user by the session token. Answered by an
 * ack; nothing else is exchanged before it succeeds.
 */
@PacketDefinition(type = 110, label = "handshake")
public class HandshakeMessage extends SocketMessage {

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("token", Myself.get().getToken());
    }
}
