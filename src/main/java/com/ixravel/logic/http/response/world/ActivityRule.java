package com.ixravel.logic.http.response.world;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The rules of an activity, as shown on its page.
 */
public class ActivityRule implements Serializable {

    private final String content;

    public ActivityRule(JSONObject json) {
        content = SafeJson.optStringOrEmpty(json, "content");
    }
}
