/*
 * Parses a punch question stem: the blank type, the stem text and, when present, the option list.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.punch.PunchSubject;

import org.json.JSONObject;

public class PunchSubjectParser {

    public static PunchSubject parse(JSONObject json) {
        PunchSubject subject = new PunchSubject();

        // blankType falls back to the COMMON punch mode value. The subject type is not read here;
        // PunchCardParser sets it from the card afterwards.
        subject.setBlankType(SafeJson.optString2(json, "blankType", PunchCard.PunchMode.COMMON.getValue()));

        subject.setStem(SafeJson.optStringOrEmpty(json, "stem"));

        if (SafeJson.hasKey(json, "options")) {
            subject.setOptions(ListParser.parseList(SafeJson.optJsonArray(json, "options")));
        }

        return subject;
    }
}
