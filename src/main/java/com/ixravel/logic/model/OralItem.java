/*
 * Serializable record of one oral submission: its id, URL, status, result text, comment and AI
 * score level, all filled by parse from a JSON object. The status travels as an integer code and
 * is stored as a Type constant. Every string field goes through the OrEmpty helper.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class OralItem implements Serializable{

    private String oralId;
    private String url;
    /**
     * UNKNOWN is both the field default and the fallback for unrecognized codes.
     */
    private Type status = Type.UNKNOWN;
    private String oralResult;
    private String comment;
    private String aiScoreLevel;  //AI评测得星

    public static OralItem parse(JSONObject json){
        OralItem item = new OralItem();
        item.setOralId(SafeJson.optStringOrEmpty(json,"oralId"));
        // The default passed to optInt is UNKNOWN's code, -1. A missing key therefore becomes
        // from(-1), which is UNKNOWN. A code of 2 gives SUCCESS and a code of 7 gives UNKNOWN.
        item.setStatus(Type.from(SafeJson.optInt(json,"status", Type.UNKNOWN.getName())));
        item.setUrl(SafeJson.optStringOrEmpty(json,"url"));
        item.setOralResult(SafeJson.optStringOrEmpty(json, "oralResult"));
        item.setComment(SafeJson.optStringOrEmpty(json, "comment"));
        item.setAiScoreLevel(SafeJson.optStringOrEmpty(json, "aiScoreLevel"));
        return item;
    }

    public String getOralId() {
        return oralId;
    }

    public void setOralId(String oralId) {
        this.oralId = oralId;
    }

    public Type getStatus() {
        return status;
    }

    public void setStatus(Type status) {
        this.status = status;
    }

    public String getOralResult() {
        return oralResult;
    }

    public void setOralResult(String oralResult) {
        this.oralResult = oralResult;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAiScoreLevel() {
        return aiScoreLevel;
    }

    public void setAiScoreLevel(String aiScoreLevel) {
        this.aiScoreLevel = aiScoreLevel;
    }

    /**
     * Despite its name, getName returns the integer status code, not a string.
     */
    public enum Type{
        PROCESSING(1), SUCCESS(2), FAILURE(3), UNKNOWN(-1);
        private int name ;
        Type(int name) {
            this.name = name;
        }

        public int getName() {
            return name;
        }

        /**
         * Linear scan over the four constants. A key of -1 matches UNKNOWN itself, and any
         * unmatched key also ends as UNKNOWN.
         */
        public static Type from(int key){
            for(Type type : Type.values()){
                if(key == type.getName()){
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
