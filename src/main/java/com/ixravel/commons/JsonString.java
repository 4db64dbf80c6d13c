/*
 * Wraps a JSON string that may be null and parses it on demand without throwing. Null or
 * unparsable text gives a new empty JSONObject or JSONArray on each call, and toString returns the
 * raw text, null included.
 */
package com.ixravel.commons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对 String 进行一层包装
 */

public class JsonString {
    private String json;

    public JsonString(String json) {
        this.json = json;
    }

    public JSONObject toJsonObject() {
        try {
            if (json == null) return new JSONObject();
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONArray toJsonArray() {
        try {
            if (json == null) return new JSONArray();
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
