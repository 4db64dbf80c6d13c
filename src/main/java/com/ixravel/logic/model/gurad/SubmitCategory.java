/*
 * Models one category on a submit page: an id under "c_sd_id", a category name, and a content
 * string. SubmitPage builds its list of these through either the constructor or parse. The id key
 * here is the same string as CategorySubmitLog.KEY_ID.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitCategory implements Serializable {
    private int c_sd_id;
    private String category;
    private String content;

    public SubmitCategory() {
    }

    public SubmitCategory(JSONObject json) {
        this.c_sd_id = SafeJson.optIntOrZero(json, "c_sd_id");
        this.category = SafeJson.optStringOrEmpty(json, "category");
        this.content = SafeJson.optStringOrEmpty(json, "content");
    }

    /**
     * Sets only the id and the category, so content stays null on this path; the constructor also
     * reads "content". Results are appended to the given list in array order.
     */
    public static void parse(JSONArray jsonArray, List<SubmitCategory> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            SubmitCategory submitCategory = new SubmitCategory();
            submitCategory.setId(SafeJson.optIntOrZero(json, "c_sd_id"));
            submitCategory.setSubmitCategory(SafeJson.optStringOrEmpty(json, "category"));
            list.add(submitCategory);
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return c_sd_id;
    }

    public void setId(int id) {
        this.c_sd_id = id;
    }

    /**
     * The getter and setter are named for a submit category, but they read and write the category
     * field.
     */
    public String getSubmitCategory() {
        return category;
    }

    public void setSubmitCategory(String submitCategory) {
        this.category = submitCategory;
    }

}
