/*
 * Builds an AntiSpamCheckText from a JSON object, copying the pass flag and the risks array
 * (converted to a list by ListParser.toList) only when each key is present.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.antispam.AntiSpamCheckText;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntiSpamCheckTextParser {
    public static AntiSpamCheckText parseAntiSpamCheckText(JSONObject obj) {
        AntiSpamCheckText v = new AntiSpamCheckText();
        // An absent key skips its setter, leaving whatever the new object already holds.
        if (obj.has("pass")) {
            v.setPass(obj.optBoolean("pass"));
        }

        if (obj.has("risks")) {
            JSONArray jRisks = SafeJson.optJsonArray(obj, "risks");
            v.setRisks(ListParser.toList(jRisks));
        }
        return v;
    }
}
