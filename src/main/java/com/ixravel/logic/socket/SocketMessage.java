package com.ixravel.logic.socket;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A message of the push connection: a JSON body with an id, sent in a frame whose command byte is
 * the class's @PacketDefinition type. The id of a request comes back in its ack.
 */
public abstract class SocketMessage {

    private String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            writeFields(json);
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return json;
    }

    public void parse(JSONObject json) {
        id = SafeJson.optStringOrEmpty(json, "id");
        readFields(json);
    }

    /** Puts the fields of this kind of message into the body; none by default. */
    protected void writeFields(JSONObject json) throws JSONException {
    }

    /** Reads the fields of this kind of message from a received body; none by default. */
    protected void readFields(JSONObject json) {
    }
}
