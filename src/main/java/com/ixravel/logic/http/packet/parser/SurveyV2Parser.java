package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.survey.SurveyV2;

import org.json.JSONObject;

public class SurveyV2Parser {

    public static SurveyV2 parse(JSONObject packet) {
        SurveyV2 surveyV2 = new SurveyV2();

        surveyV2.setId(SafeJson.optStringOrEmpty(packet,"id"));
        surveyV2.setTitle(SafeJson.optStringOrEmpty(packet,"title"));
        surveyV2.setSubTitle(SafeJson.optStringOrEmpty(packet,"subTitle"));
        // The packet key expireTime feeds setExpiredTime through the MinusOne reader, while both
        // counts use the zero reader.
        surveyV2.setExpiredTime(SafeJson.optLongOrMinusOne(packet,"expireTime"));
        surveyV2.setAnonymous(SafeJson.optBoolean(packet,"anonymous"));
        surveyV2.setOpen(SafeJson.optBoolean(packet,"open"));
        surveyV2.setAvailable(SafeJson.optBoolean(packet,"available"));
        // The isVoted and isDaily keys feed setVoted and setDaily.
        surveyV2.setVoted(SafeJson.optBoolean(packet,"isVoted"));
        surveyV2.setVoteUserId(SafeJson.optStringOrEmpty(packet,"voteUserId"));
        surveyV2.setReplyList(ListParser.parseList(SafeJson.optJsonArray(packet, "replyList"), SurveyReplyParser::parse));
        surveyV2.setFrom(SafeJson.optStringOrEmpty(packet,"from"));
        surveyV2.setReplyCount(SafeJson.optIntOrZero(packet,"replyCount"));
        surveyV2.setVoteCount(SafeJson.optIntOrZero(packet,"voteCount"));
        surveyV2.setDaily(SafeJson.optBoolean(packet,"isDaily"));

        return surveyV2;
    }

}
