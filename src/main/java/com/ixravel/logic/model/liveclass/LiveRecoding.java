package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * A running recording of a live class, as the server started it; sent back (as JSON) to stop it.
 */
public class LiveRecoding {

    private String resourceId;
    private String sid;

    public static LiveRecoding parse(JSONObject json) {
        LiveRecoding recoding = new LiveRecoding();
        recoding.resourceId = SafeJson.optStringOrEmpty(json, "resourceId");
        recoding.sid = SafeJson.optStringOrEmpty(json, "sid");
        return recoding;
    }
}
