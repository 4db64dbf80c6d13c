/*
 * Holds a category id, a category title and a title, built either from a JSON object or through
 * setters.
 */
package com.ixravel.logic.model.material;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class MaterialCategory {
    private long category_id;
    private String category_title;
    private String title;

    public MaterialCategory() {
    }

    public MaterialCategory(JSONObject json) {
        // The id is read through optLong2 with 0L passed as the default.
        category_id = SafeJson.optLong2(json, "category_id", 0L);
        category_title = SafeJson.optStringOrEmpty(json, "category_title");
        title = SafeJson.optStringOrEmpty(json, "title");
    }

    /**
     * getTitle maps null to "", but getCategory_title returns its field as stored.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public long getCategory_id() {
        return category_id;
    }


    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }
}
