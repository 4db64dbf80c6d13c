/*
 * Holds one test-paper catalog entry (id, name and question count) and builds it from a JSON
 * object through SafeJson lookups with empty or zero defaults.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class TPCatalog implements Serializable {
    private String catalogId;
    private String catalogName;
    private int questionCount;

    /**
     * The null result is decided by reference identity with the shared SafeJson.EMPTY_OBJECT
     * instance, not by content. A separately created empty JSONObject still produces a catalog
     * with "", "" and 0, so callers can only filter out the sentinel.
     */
    public static TPCatalog parse(JSONObject object) {
        if (object == SafeJson.EMPTY_OBJECT) {
            return null;
        }
        TPCatalog topic = new TPCatalog();
        topic.setCatalogId(SafeJson.optString(object, "catalogId", ""));
        topic.setCatalogName(SafeJson.optString(object, "catalogName", ""));
        topic.setQuestionCount(SafeJson.optInt2(object, "questionCount", 0));
        return topic;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }
}
