package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.survey.SurveyReply;
import com.ixravel.logic.model.template.SurveyTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SurveyTemplateParser {
    /**
     * The private constructor stops this static-only class from being instantiated.
     */
    private SurveyTemplateParser() {}

    public static SurveyTemplate parse(JSONObject packet) {
        SurveyTemplate surveyTemplate = new SurveyTemplate();

        surveyTemplate.setTitle(SafeJson.optStringOrEmpty(packet, "title"));
        surveyTemplate.setSubTitle(SafeJson.optStringOrEmpty(packet, "subTitle"));
        surveyTemplate.setContent(SafeJson.optStringOrEmpty(packet, "content"));
        surveyTemplate.setTag(SafeJson.optStringOrEmpty(packet, "tag"));

        if (SafeJson.hasKey(packet, "images")) {
            surveyTemplate.setImages(ImageParser.parseImages(SafeJson.optJsonArray(packet, "images")));
        }

        if (SafeJson.hasKey(packet, "extras")) {
            surveyTemplate.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(packet, "extras")));
        }

        if (SafeJson.hasKey(packet, "surveyQuestions")) {
            List<SurveyReply> surveyQuestions = parseSurveyQuestions(SafeJson.optJsonArray(packet, "surveyQuestions"));
            surveyTemplate.setSurveyQuestions(surveyQuestions);
        }

        if (SafeJson.hasKey(packet, "deliveryStatus")) {
            String deliveryStatus = SafeJson.optStringOrEmpty(packet, "deliveryStatus");
            // An empty status is stored as "None": "deliveryStatus": "" gives "None". A missing
            // key skips this block, so no status is set.
            if (deliveryStatus.equals("")) {
                deliveryStatus = "None";
            }
            surveyTemplate.setDeliveryStatus(deliveryStatus);
        }

        return surveyTemplate;
    }

    /**
     * Builds the question list in array order by sending each element to SurveyReplyParser. An
     * empty array gives an empty list.
     */
    private static List<SurveyReply> parseSurveyQuestions(JSONArray array) {
        List<SurveyReply> questions = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            SurveyReply sio = SurveyReplyParser.parse(SafeJson.optJsonObject(array, i));
            questions.add(sio);
        }
        return questions;
    }

}
