/*
 * Reads an appraisal permission entry from JSON: a class id, a rank access flag and a nested
 * default indicator, each read through SafeJson.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

public class AppraisalRight extends HttpResponseData {
    private String classId;
    private boolean isRankAccess;

    private DefaultIndicator defaultIndicator;

    /**
     * Each field goes through its setter. The nested object is handed to DefaultIndicator.parse,
     * so that class decides what a missing defaultIndicator turns into.
     */
    public static AppraisalRight parse(JSONObject obj) {
        AppraisalRight right = new AppraisalRight();
        right.setClassId(SafeJson.optStringOrEmpty(obj, "classId"));
        right.setRankAccess(SafeJson.optBoolean(obj, "isRankAccess"));
        right.setDefaultIndicator(DefaultIndicator.parse(SafeJson.optJsonObject(obj, "defaultIndicator")));

        return right;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public boolean isRankAccess() {
        return isRankAccess;
    }

    public void setRankAccess(boolean rankAccess) {
        isRankAccess = rankAccess;
    }

    public DefaultIndicator getDefaultIndicator() {
        return defaultIndicator;
    }

    public void setDefaultIndicator(DefaultIndicator defaultIndicator) {
        this.defaultIndicator = defaultIndicator;
    }
}
