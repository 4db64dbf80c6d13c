/*
 * Carries the outcome of a member joining a class: whether it was a repeat, plus the member's
 * name, relationship and mobile, all read from a JSON object by parse.
 */
package com.ixravel.logic.model.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Relationship;

import org.json.JSONObject;

public class MemberJoinClassResponse {

    private boolean isRepeat;

    private String name;

    private Relationship relation;

    private String mobile;

    public boolean isRepeat() {
        return isRepeat;
    }

    /**
     * Writes the isRepeat field; the parameter name drops the "is" prefix.
     */
    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Relationship getRelation() {
        return relation;
    }

    public void setRelation(Relationship relation) {
        this.relation = relation;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public static MemberJoinClassResponse parse(JSONObject jo){
        MemberJoinClassResponse response = new MemberJoinClassResponse();
        response.setRepeat(SafeJson.optBoolean(jo, "isRepeat"));
        response.setName(SafeJson.optStringOrEmpty(jo, "name"));
        // The relation text is converted by Relationship.from, so that method decides which
        // strings are accepted and what unknown or empty text becomes.
        response.setRelation(Relationship.from(SafeJson.optStringOrEmpty(jo, "relation")));
        response.setMobile(SafeJson.optStringOrEmpty(jo, "mobile"));
        return response;
    }
}
