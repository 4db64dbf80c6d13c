package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The receipt of a survey message: the ids of the users who answered.
 */
public class SurveyReceipt implements Serializable {

    private List<String> joinUsers;

    public static SurveyReceipt parse(JSONObject json) {
        SurveyReceipt receipt = new SurveyReceipt();
        receipt.joinUsers = ListParser.parseStringList(SafeJson.optJsonArray(json, "joinUsers"));
        return receipt;
    }

    public List<String> getJoinUsers() {
        return joinUsers;
    }
}
