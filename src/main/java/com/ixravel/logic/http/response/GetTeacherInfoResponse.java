/*
 * Builds a teacher-profile status from one JSON object through the static parser, which fills the
 * completion flag, grade and subject. The class is Serializable, so a parsed result can be kept or
 * handed on as one object.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Whether a teacher has filled in the teacher profile (school, subject, ...) that the app asks for
 * after login.
 */
public class GetTeacherInfoResponse implements Serializable {

    private boolean complete;

    private String grade;

    private String subject;

    /**
     * The complete flag goes through setComplete, while grade and subject are written straight to
     * their fields because they have no setters. A missing grade or subject becomes an empty
     * string.
     */
    public static GetTeacherInfoResponse parser(JSONObject json) {
        GetTeacherInfoResponse response = new GetTeacherInfoResponse();
        response.setComplete(SafeJson.optBoolean(json, "complete"));
        response.grade = SafeJson.optString(json, "grade", "");
        response.subject = SafeJson.optString(json, "subject", "");
        return response;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }
}
