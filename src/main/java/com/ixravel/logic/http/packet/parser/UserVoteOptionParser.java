/*
 * Builds a UserVoteOptionResponse from JSON. It holds a user id, a single optionKey, a list of
 * optionKeys copied element by element as strings, and the response code and message.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.UserVoteOptionResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserVoteOptionParser {

    public static UserVoteOptionResponse parseUserVoteOption(JSONObject modelFromJson) {
        UserVoteOptionResponse resp = new UserVoteOptionResponse();
        resp.setUserId(SafeJson.optStringOrEmpty(modelFromJson, "userId"));
        resp.setOptionKey(SafeJson.optStringOrEmpty(modelFromJson, "optionKey"));
        List<String> optionKeys = new ArrayList<>();
        JSONArray jsonArray = SafeJson.optJsonArray(modelFromJson, "optionKeys");
        // Elements are read with optString, so each is stored in its string form and the list
        // keeps JSON order and any duplicates.
        for (int i = 0; i < jsonArray.length(); i++) {
            optionKeys.add(jsonArray.optString(i));
        }
        resp.setOptionKeys(optionKeys);
        resp.setCode(SafeJson.optInt2(modelFromJson, "code", 0));
        resp.setMessage(SafeJson.optStringOrEmpty(modelFromJson, "message"));
        return resp;
    }

}
