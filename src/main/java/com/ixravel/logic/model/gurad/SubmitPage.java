/*
 * Models a submit page: an id, a title, and the list of SubmitCategory entries read from the key
 * "submit_categeory", which the field spells the same way. Guard builds one through the JSONObject
 * constructor. parse handles an array of pages and builds their categories through
 * SubmitCategory.parse, which leaves content unset.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitPage implements Serializable {
    private int c_s_id;
    private String submit_title;
    private List<SubmitCategory> submit_categeory;

    public SubmitPage() {
    }

    /**
     * Categories come from the SubmitCategory constructor, so on this path each category also
     * carries its content.
     */
    public SubmitPage(JSONObject json) {
        this.c_s_id = SafeJson.optIntOrZero(json, "c_s_id");
        this.submit_title = SafeJson.optStringOrEmpty(json, "submit_title");
        JSONArray submitCategoriesJson = SafeJson.optJsonArray(json, "submit_categeory");
        List<SubmitCategory> submitCategoryList = new ArrayList<SubmitCategory>();
        for (int i = 0; i < submitCategoriesJson.length(); i++) {
            submitCategoryList.add(new SubmitCategory(SafeJson.optJsonObject(submitCategoriesJson, i)));
        }
        this.submit_categeory = submitCategoryList;
    }

    /**
     * Appends one page per element, in array order. Each page gets its own new category list.
     */
    public static void parse(JSONArray jsonArray, List<SubmitPage> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            SubmitPage submitPage = new SubmitPage();
            submitPage.setId(SafeJson.optIntOrZero(json, "c_s_id"));
            submitPage.setSubmitTitle(SafeJson.optStringOrEmpty(json, "submit_title"));
            List<SubmitCategory> submitCategories = new ArrayList<SubmitCategory>();
            SubmitCategory.parse(SafeJson.optJsonArray(json, "submit_categeory"), submitCategories);
            submitPage.setSubmitCategory(submitCategories);
            list.add(submitPage);
        }
    }

    public int getId() {
        return c_s_id;
    }

    public void setId(int id) {
        this.c_s_id = id;
    }

    public String getSubmitTitle() {
        return submit_title;
    }

    public void setSubmitTitle(String submitTitle) {
        this.submit_title = submitTitle;
    }

    public List<SubmitCategory> getSubmitCategory() {
        return submit_categeory;
    }

    public void setSubmitCategory(List<SubmitCategory> submitCategory) {
        this.submit_categeory = submitCategory;
    }

}
