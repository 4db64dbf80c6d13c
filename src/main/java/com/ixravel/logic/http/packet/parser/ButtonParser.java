/*
 * Copies a button's name, link and status strings from JSON into a Button. Status is kept as the
 * raw string rather than mapped to any enum.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.Button;

import org.json.JSONObject;

public class ButtonParser {
    public static Button parseButton(JSONObject modelFromJson) {
        com.ixravel.logic.http.response.Button button = new com.ixravel.logic.http.response.Button();
        button.setName(SafeJson.optStringOrEmpty(modelFromJson, "name"));
        button.setLink(SafeJson.optStringOrEmpty(modelFromJson, "link"));
        button.setStatus(SafeJson.optStringOrEmpty(modelFromJson, "status"));
        return button;
    }
}
