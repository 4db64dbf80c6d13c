package com.ixravel.logic.model.activity;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A comment on an activity entry, as pushed: its id, the entry and the text.
 */
public class ActivityRecordComment implements Serializable {

    private String id;
    private String recordId;
    private String content;

    public static ActivityRecordComment from(JSONObject json) {
        ActivityRecordComment comment = new ActivityRecordComment();
        comment.id = SafeJson.optStringOrEmpty(json, "id");
        comment.recordId = SafeJson.optStringOrEmpty(json, "recordId");
        comment.content = SafeJson.optStringOrEmpty(json, "content");
        return comment;
    }

    public String getRecordId() {
        return recordId;
    }
}
