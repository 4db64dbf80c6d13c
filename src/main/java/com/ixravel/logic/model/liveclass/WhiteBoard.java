package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The whiteboard room of a live class: room uuid and room token, for joining and replay.
 */
public class WhiteBoard implements Serializable {

    private String uuid = "";
    private String token = "";

    public static WhiteBoard parse(JSONObject json) {
        WhiteBoard whiteBoard = new WhiteBoard();
        whiteBoard.uuid = SafeJson.optStringOrEmpty(json, "uuid");
        whiteBoard.token = SafeJson.optStringOrEmpty(json, "token");
        return whiteBoard;
    }

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }
}
