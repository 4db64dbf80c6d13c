/*
 * Wraps one closeDiscussion flag read from JSON when the object is constructed.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

/**
 * 关闭讨论参数
 */
public class LiveDiscussionStateResponse extends HttpResponseData {

    private boolean isCloseDiscussion;

    /**
     * The flag is read only once, here; later changes go through setCloseDiscussion.
     */
    public LiveDiscussionStateResponse(JSONObject json) {
        isCloseDiscussion = SafeJson.optBoolean(json, "closeDiscussion");
    }

    public boolean isCloseDiscussion() {
        return isCloseDiscussion;
    }

    public void setCloseDiscussion(boolean closeDiscussion) {
        isCloseDiscussion = closeDiscussion;
    }
}
