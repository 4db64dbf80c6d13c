package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * Whether a teacher has filled in the teacher profile (school, subject, ...) that the app asks for
 * after login.
 */
public class GetTeacherInfoResponse {

    private boolean complete;

    public static GetTeacherInfoResponse parser(JSONObject json) {
        GetTeacherInfoResponse response = new GetTeacherInfoResponse();
        response.setComplete(SafeJson.optBoolean(json, "complete"));
        return response;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
