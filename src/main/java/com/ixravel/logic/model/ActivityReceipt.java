package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The receipt of an activity message: the ids of the users who took part.
 */
public class ActivityReceipt implements Serializable {

    private List<String> joinUsers;

    public static ActivityReceipt parse(JSONObject json) {
        ActivityReceipt receipt = new ActivityReceipt();
        receipt.joinUsers = ListParser.parseStringList(SafeJson.optJsonArray(json, "joinUsers"));
        return receipt;
    }

    public List<String> getJoinUsers() {
        return joinUsers;
    }
}
