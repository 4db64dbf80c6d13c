/*
 * Built through the static parse, which reads the teacher id and turns each element of the
 * "appraisals" array into an AppraisalView. The list starts empty, so a teacher with no entries
 * gives an empty list rather than null.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One teacher's appraisal of a result: the teacher and the indicators given.
 */
public class AppraisalViews implements Serializable {

    private String teacherId = "";
    private List<AppraisalView> appraisals = new ArrayList<>();

    public static AppraisalViews parse(JSONObject json) {
        AppraisalViews views = new AppraisalViews();
        views.teacherId = SafeJson.optStringOrEmpty(json, "teacherId");
        JSONArray array = SafeJson.optJsonArray(json, "appraisals");
        // The loop walks the array by index, takes each element with SafeJson.optJsonObject and
        // hands it to AppraisalView.parse. The list keeps the same order as the server's array.
        for (int i = 0; i < array.length(); i++) {
            views.appraisals.add(AppraisalView.parse(SafeJson.optJsonObject(array, i)));
        }
        return views;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public List<AppraisalView> getAppraisals() {
        return appraisals;
    }
}
