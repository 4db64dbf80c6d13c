/*
 * Reads a family punch status from JSON: whether a punch happened, which user id punched, and,
 * when a "result" object is present, a punch result parsed by PunchResultParser.parse.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.FamilyPunchedResponse;

import org.json.JSONObject;

public class FamilyPunchedResponseParser {

    public static FamilyPunchedResponse parseFamilyPunched(JSONObject json) {
        FamilyPunchedResponse familyPunchedResponse = new FamilyPunchedResponse();
        familyPunchedResponse.setPunched(SafeJson.optBoolean(json, "isPunched"));
        familyPunchedResponse.setPunchedUserId(SafeJson.optStringOrEmpty(json, "punchedUserId"));

        // Without a "result" key, the punch result stays unset.
        if(SafeJson.hasKey(json, "result")) {
            familyPunchedResponse.setPunchResult(PunchResultParser.parse(SafeJson.optJsonObject(json, "result")));
        }

        return familyPunchedResponse;
    }
}
