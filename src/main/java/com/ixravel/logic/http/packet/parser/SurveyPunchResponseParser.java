package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.SurveyPunchResponse;

import org.json.JSONObject;

public class SurveyPunchResponseParser {

    public static SurveyPunchResponse parse(JSONObject packet) {
        SurveyPunchResponse response = new SurveyPunchResponse();
        if (SafeJson.hasKey(packet,"result")) {
            JSONObject result = SafeJson.optJsonObject(packet, "result");
            // The same result object goes to PunchResultParser and is then read again for the flat
            // fields, so both views come from one object.
            response.setPunchResult(PunchResultParser.parse(result));
            response.setResultId(SafeJson.optStringOrEmpty(result,"resultId"));
            response.setTitle(SafeJson.optStringOrEmpty(result,"title"));
            response.setContent(SafeJson.optStringOrEmpty(result,"content"));
            response.setPunchCardId(SafeJson.optStringOrEmpty(result,"punchCardId"));
            response.setClassroomId(SafeJson.optStringOrEmpty(result,"classroomId"));
            response.setCreateTime(SafeJson.optLong2(result,"createTime",0));
        }

        return response;
    }

}
