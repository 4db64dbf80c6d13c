/*
 * Holds a speech template's tag id, title, content, use count and picture, and builds one from a
 * JSON object in parse.
 */
package com.ixravel.logic.model.template;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class AiSpeechTemplate implements Serializable {
    /**
     * Exposed through id() and setId rather than through accessors named after the field.
     */
    private String xhbTagId;
    private String title;
    private String content;
    private int useCount;
    private String picture;

    public String id() {
        return xhbTagId;
    }

    public void setId(String xhbTagId) {
        this.xhbTagId = xhbTagId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Creates an empty template and fills each field from its JSON key through SafeJson; the id
     * comes from the "xhbTagId" key, matching the field name.
     */
    public static AiSpeechTemplate parse(JSONObject obj) {
        AiSpeechTemplate template = new AiSpeechTemplate();
        template.setId(SafeJson.optStringOrEmpty(obj, "xhbTagId"));
        template.setTitle(SafeJson.optStringOrEmpty(obj, "title"));
        template.setContent(SafeJson.optStringOrEmpty(obj, "content"));
        template.setUseCount(SafeJson.optIntOrZero(obj, "useCount"));
        template.setPicture(SafeJson.optStringOrEmpty(obj, "picture"));
        return template;
    }
}
