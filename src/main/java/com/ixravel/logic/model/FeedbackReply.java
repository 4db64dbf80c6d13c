/*
 * Holds the reply text. parse is the only code here that sets it, reading "content" so that a
 * missing field leaves an empty string.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * The service's answer to a feedback entry.
 */
public class FeedbackReply {

    private String content;

    public static FeedbackReply parse(JSONObject json) {
        FeedbackReply reply = new FeedbackReply();
        reply.content = SafeJson.optStringOrEmpty(json, "content");
        return reply;
    }

    public String getContent() {
        return content;
    }
}
