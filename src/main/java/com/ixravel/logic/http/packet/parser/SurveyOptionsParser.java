/*
 * Parses one survey option: its text value, an optional image, a ratio defaulting to 0, and the
 * voters, each turned into a User by UserParser.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Survey;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyOptionsParser {
    public static Survey.SurveyOptions parse(JSONObject json){
        Survey.SurveyOptions surveyOptions = new Survey.SurveyOptions();
        surveyOptions.setValue(SafeJson.optStringOrEmpty(json, "value"));

        if(SafeJson.hasKey(json, "image")){
            surveyOptions.setImage(ImageParser.parseImage(SafeJson.optJsonObject(json, "image")));
        }
        surveyOptions.setRatio(SafeJson.optInt2(json , "ratio" , 0));
        List<User> voters = new ArrayList<User>();
        JSONArray votersJsonArray = SafeJson.optJsonArray(json, "voters");
        // The voter list is always set, in array order, and is empty when voters has no entries.
        for(int i = 0; i < votersJsonArray.length(); ++i){
            User voter = UserParser.parse(SafeJson.optJsonObject(votersJsonArray, i));
            voters.add(voter);
        }
        surveyOptions.setVoters(voters);

        return surveyOptions;
    }
}
