/*
 * Parses a version-2 survey option: its value, an optional image, the isVote flag, and the voters
 * read through ListParser.parseList.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.survey.SurveyOptionsV2;

import org.json.JSONObject;

public class SurveyOptionsV2Parser {

    public static SurveyOptionsV2 parse(JSONObject json) {
        SurveyOptionsV2 options = new SurveyOptionsV2();
        options.setValue(SafeJson.optStringOrEmpty(json, "value"));

        if (SafeJson.hasKey(json, "image")) {
            options.setImage(ImageParser.parseImage(SafeJson.optJsonObject(json, "image")));
        }

        options.setVote(SafeJson.optBoolean(json, "isVote"));

        // Unlike SurveyOptionsParser, the voters stay unset when the key is absent, instead of
        // becoming an empty list.
        if (SafeJson.hasKey(json, "voters")) {
            options.setVoters(ListParser.parseList(SafeJson.optJsonArray(json, "voters")));
        }
        return options;
    }
}
