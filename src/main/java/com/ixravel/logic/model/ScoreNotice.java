/*
 * A score notice with id, title, url, subjects and a sub-type, built by parse from a JSON object.
 * The sub-type defaults to SCORE both on a fresh instance and when parsing finds no match.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ScoreNotice implements Serializable {

    private String id;
    private String title;
    private String url;
    private String subjects;
    private SubType subType = SubType.SCORE;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public SubType getSubType() {
        return subType;
    }

    public void setSubType(SubType subType) {
        this.subType = subType;
    }

    /**
     * Each constant carries a Chinese label, and from matches that label, not the constant name.
     */
    public enum SubType {
        SCORE("成绩单"),
        ANALYSIS("成绩分析");

        SubType(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }

        /**
         * Compares with equalsNullSafe, not the ignore-case variant used elsewhere, so input must
         * equal a label exactly; the text "ANALYSIS" therefore yields SCORE.
         */
        public static SubType from(String str) {
            for (SubType type : values()) {
                if (StringUtils.equalsNullSafe(type.desc, str)) {
                    return type;
                }
            }

            return SCORE;
        }
    }

    /**
     * Each string field is read with optStringOrEmpty, and subType goes through SubType.from, so
     * it is never null after parsing.
     */
    public static ScoreNotice parse(JSONObject jo) {
        ScoreNotice scoreNotice = new ScoreNotice();
        scoreNotice.setId(SafeJson.optStringOrEmpty(jo, "id"));
        scoreNotice.setTitle(SafeJson.optStringOrEmpty(jo, "title"));
        scoreNotice.setUrl(SafeJson.optStringOrEmpty(jo, "url"));
        scoreNotice.setSubjects(SafeJson.optStringOrEmpty(jo, "subjects"));
        scoreNotice.setSubType(SubType.from(SafeJson.optStringOrEmpty(jo, "subType")));

        return scoreNotice;
    }
}
