package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * How many new entries a punch card has for the user.
 */
public class PunchCardUnReadCount {

    private int count;

    public static PunchCardUnReadCount get(JSONObject json) {
        PunchCardUnReadCount unread = new PunchCardUnReadCount();
        unread.count = SafeJson.optIntOrZero(json, "count");
        return unread;
    }

    public int getCount() {
        return count;
    }
}
