/*
 * Holds one submitted category entry: an id and a free-text detail, read from the "c_sd_id" and
 * "submit_detail" keys that the public constants name. SubmitLog builds a list of these from its
 * "submit_data" array. Unlike ActionSubmitLog, this class has no toJson method.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class CategorySubmitLog implements Serializable {
    public static final String KEY_ID = "c_sd_id";
    public static final String KEY_SUBMIT_DETAIL = "submit_detail";

    private int c_sd_id;
    private String submit_detail;

    public CategorySubmitLog() {
    }

    public CategorySubmitLog(JSONObject json) {
        this.c_sd_id = SafeJson.optIntOrZero(json, KEY_ID);
        this.submit_detail = SafeJson.optStringOrEmpty(json, KEY_SUBMIT_DETAIL);
    }

    public int getId() {
        return c_sd_id;
    }

    public void setId(int id) {
        this.c_sd_id = id;
    }

    public String getSubmitDetail() {
        return submit_detail;
    }

    public void setSubmitDetail(String submitDetail) {
        this.submit_detail = submitDetail;
    }
}
