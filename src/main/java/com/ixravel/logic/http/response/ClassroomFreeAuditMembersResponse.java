/*
 * Reads the freeAuditMembers array of a JSON object into a list of strings. Unlike the other
 * responses here, it does not extend HttpResponseData.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassroomFreeAuditMembersResponse {
    private List<String> freeAuditMembers = new ArrayList<>();

    public List<String> getFreeAuditMembers() {
        return freeAuditMembers;
    }

    public void setFreeAuditMembers(List<String> freeAuditMembers) {
        this.freeAuditMembers = freeAuditMembers;
    }

    public static ClassroomFreeAuditMembersResponse parse(JSONObject jsonObject) {
        ClassroomFreeAuditMembersResponse response = new ClassroomFreeAuditMembersResponse();
        List<String> memberList = new ArrayList<>();

        JSONArray array = SafeJson.optJsonArray(jsonObject, "freeAuditMembers");
        for (int i = 0; i < array.length(); i++) {
            // optString turns each element into text, so a number such as 12 is stored as "12".
            memberList.add(array.optString(i));
        }
        response.setFreeAuditMembers(memberList);

        return response;
    }
}
