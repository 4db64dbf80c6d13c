package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * A popup page shown after start-up: its id, the page to open and the delay in seconds.
 */
public class XpPopup {

    private String id;
    private String jumpUrl;
    private int delay;

    public static XpPopup parser(JSONObject json) {
        XpPopup popup = new XpPopup();
        popup.id = SafeJson.optStringOrEmpty(json, "id");
        popup.jumpUrl = SafeJson.optStringOrEmpty(json, "jumpUrl");
        popup.delay = SafeJson.optIntOrZero(json, "delay");
        return popup;
    }

    public String getId() {
        return id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getDelay() {
        return delay;
    }
}
