/*
 * Describes a test paper and turns its JSON form into a TestPaper, including the nested catalog
 * entries. parse reads the scalar fields with SafeJson defaults. It then delegates each
 * catalogInfo element to TPCatalog.parse and keeps only the non-null results, so entries that
 * arrive as the SafeJson empty sentinel are dropped.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPaper implements Serializable {
    private String id;
    private String title;
    private long createTime;
    private long modifyTime;
    private int totalQuestionCount;
    private String subject;
    /**
     * Stays null unless the parsed JSON contained a catalogInfo key. Readers must therefore tell
     * an absent list (null) apart from a present but empty one.
     */
    private List<TPCatalog> catalogInfo;
    /**
     * Missing scalar keys fall back to "" for strings and 0 for the times and the total count.
     * totalQuestionCount is taken from its own key and is not computed from the catalogs'
     * questionCount values.
     */
    public static TestPaper parse(JSONObject object) {
        TestPaper topic = new TestPaper();
        topic.setId(SafeJson.optString(object, "id", ""));
        topic.setTitle(SafeJson.optString(object, "title", ""));
        topic.setCreateTime(SafeJson.optLong2(object, "createTime", 0L));
        topic.setModifyTime(SafeJson.optLong(object, "modifyTime", 0L));
        topic.setSubject(SafeJson.optString(object, "subject", ""));
        topic.setTotalQuestionCount(SafeJson.optInt(object, "totalQuestionCount", 0));

        // Without the key, setCatalogInfo is never called and catalogInfo keeps its prior null.
        // With the key, a fresh list is built, so an array of three entries where one parses to
        // null leaves two catalogs.
        if (SafeJson.hasKey(object, "catalogInfo")) {
            JSONArray array = SafeJson.optJsonArray(object, "catalogInfo");
            List<TPCatalog> topics = new ArrayList<TPCatalog>();
            for (int i = 0; i < array.length(); i++) {
                TPCatalog item = TPCatalog.parse(SafeJson.optJsonObject(array, i));
                if (item != null) {
                    topics.add(item);
                }
            }
            topic.setCatalogInfo(topics);
        }
        return topic;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<TPCatalog> getCatalogInfo() {
        return catalogInfo;
    }

    public void setCatalogInfo(List<TPCatalog> catalogInfo) {
        this.catalogInfo = catalogInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
