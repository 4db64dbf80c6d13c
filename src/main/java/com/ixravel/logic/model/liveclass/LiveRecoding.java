package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * A running recording of a live class, as the server started it; sent back (as JSON) to stop it.
 */
public class LiveRecoding {

    private String resourceId;
    private String sid;
    private String title;
    private boolean quit;

    public static LiveRecoding parse(JSONObject json) {
        LiveRecoding recoding = new LiveRecoding();
        recoding.resourceId = SafeJson.optStringOrEmpty(json, "resourceId");
        recoding.sid = SafeJson.optStringOrEmpty(json, "sid");
        return recoding;
    }

    /** The name the recording is saved under. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** True when the recording is ended without keeping the video. */
    public boolean getQuit() {
        return quit;
    }

    public void setQuit(boolean quit) {
        this.quit = quit;
    }
}
