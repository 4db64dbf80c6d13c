/*
 * Holds a result mark's kind, score and timestamp. parse builds one from JSON, routing the
 * resultMarkType string through Type.from.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeworkResultMark implements Serializable {

    private Type resultMarkType;
    private int score;
    private long timestamp;

    public HomeworkResultMark.Type getResultMarkType() {
        return resultMarkType;
    }

    /**
     * String overload used by parse. The text goes through Type.from, so the stored type is never
     * null.
     */
    public void setResultMarkType(String type) {
        this.resultMarkType = Type.from(type);
    }

    public void setResultMarkType(Type type) {
        this.resultMarkType = type;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static HomeworkResultMark parse(JSONObject jsonObject) {
        HomeworkResultMark homeworkResultMark = new HomeworkResultMark();
        homeworkResultMark.setResultMarkType(
                SafeJson.optStringOrEmpty(jsonObject, "resultMarkType"));
        homeworkResultMark.setScore(SafeJson.optIntOrZero(jsonObject, "score"));
        // score and timestamp read as 0 when their keys are absent.
        homeworkResultMark.setTimestamp(SafeJson.optLong2(jsonObject, "timestamp", 0L));
        return homeworkResultMark;
    }

    public enum Type {

        SCORE("Score"), //分数
        STAR("Star"), //星级
        DELETE("Delete"), //作废
        INVALID("Invalid");

        private String desc;

        public String getDesc() {
            return desc;
        }

        Type(String desc) {
            this.desc = desc;
        }

        /**
         * Matches each constant's desc ignoring case, so "score" or "SCORE" gives SCORE. Null,
         * empty or unknown text gives INVALID.
         */
        public static Type from(String s) {
            for (Type t : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(t.getDesc(), s)) {
                    return t;
                }
            }

            return INVALID;
        }
    }
}
