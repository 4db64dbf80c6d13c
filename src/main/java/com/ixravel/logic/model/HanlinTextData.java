package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * A text of the reading library used for AI speech homework: its id, title and text.
 */
public class HanlinTextData {

    private String id;
    private String title;
    private String content;

    public static HanlinTextData parse(JSONObject json) {
        HanlinTextData data = new HanlinTextData();
        data.id = SafeJson.optStringOrEmpty(json, "id");
        data.title = SafeJson.optStringOrEmpty(json, "title");
        data.content = SafeJson.optStringOrEmpty(json, "content");
        return data;
    }
}
