package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A link offered in the app (a mini app, a questionnaire): its id, title and address.
 */
public class BaseLink implements Serializable {

    private String id;
    private String title;
    private String url;
    private String content;

    /** Reads the shared link fields; missing ones become empty. */
    public void fill(JSONObject json) {
        id = SafeJson.optStringOrEmpty(json, "id");
        title = SafeJson.optStringOrEmpty(json, "title");
        url = SafeJson.optStringOrEmpty(json, "url");
        content = SafeJson.optStringOrEmpty(json, "content");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
