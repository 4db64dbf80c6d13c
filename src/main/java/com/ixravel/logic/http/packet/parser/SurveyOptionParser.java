/*
 * Parses one survey option: its value text, its ratio falling back to 0, and its voters, each
 * array entry parsed by UserParser.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.model.Survey;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixravel.commons.SafeJson.optInt2;
import static com.ixravel.commons.SafeJson.optJsonArray;
import static com.ixravel.commons.SafeJson.optJsonObject;
import static com.ixravel.commons.SafeJson.optStringOrEmpty;

public class SurveyOptionParser {
    public static Survey.Option parseOption(JSONObject optJson) {
        Survey.Option option = new Survey.Option();
        option.setValue(optStringOrEmpty(optJson, "value"));
        option.setRatio(optInt2(optJson, "ratio", 0));

        List<User> voters = new ArrayList<>();
        JSONArray votersJson = optJsonArray(optJson, "voters");

        // One User is added per array entry, in the server's order, with no de-duplication.
        for (int i = 0; i < votersJson.length(); i++) {
            JSONObject voterJson = optJsonObject(votersJson, i);
            voters.add(UserParser.parse(voterJson));
        }

        option.setVoters(voters);
        return option;
    }
}
