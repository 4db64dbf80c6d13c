package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Survey;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyParser {

    public static Survey parse(JSONObject packet) {
        Survey survey = new Survey();

        // Expire time and maxOptionalNum pass 0 as their default, and every boolean here passes
        // false.
        survey.setExpireTime(SafeJson.optLong2(packet, "expireTime", 0));
        survey.setSubject(SafeJson.optStringOrEmpty(packet, "subject"));
        survey.setMultiChoose(SafeJson.optBoolean(packet, "multiChoose", false));
        survey.setAnonymous(SafeJson.optBoolean(packet, "anonymous", false));
        survey.setOpen(SafeJson.optBoolean(packet, "open", false));
        survey.setMaxOptionalNum(SafeJson.optInt2(packet, "maxOptionalNum", 0));

        JSONArray imagesJson = SafeJson.optJsonArray(packet, "images");
        survey.setImages(ImageParser.parseImages(imagesJson));

        // Audio is set only when the key exists; otherwise the Survey keeps whatever audio its
        // constructor gives it.
        if (SafeJson.hasKey(packet, "audio")) {
            survey.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(packet, "audio")));
        }

        survey.setAvailable(SafeJson.optBoolean(packet, "available", false));
        survey.setId(SafeJson.optStringOrEmpty(packet, "id"));

        //options
        TreeMap<String, Survey.Option> options = new TreeMap<>();
        // Options are keyed by their JSON key and sorted as strings, so "10" sorts before "2".
        // Each value is parsed by SurveyOptionParser.parseOption.
        JSONObject optionsJSON = SafeJson.optJsonObject(packet, "options");
        Iterator<String> keys = optionsJSON.keys();
        if(keys!=null){
            while( keys.hasNext() ){
                String key = (String)keys.next();
                JSONObject obj = SafeJson.optJsonObject(optionsJSON, key);
                Survey.Option option = SurveyOptionParser.parseOption(obj);
                // JSON object keys are unique, so each put adds a new entry rather than replacing
                // one.
                options.put(key, option);
            }
        }
        survey.setOptions(options);

        // The surveyOptions object is parsed separately from options, with SurveyOptionsParser,
        // into a second map ordered by key in the same way.
        TreeMap<String, Survey.SurveyOptions> respondentsMap = new TreeMap<>();
        JSONObject surveyOpts = SafeJson.optJsonObject(packet, "surveyOptions");
        Iterator<String> iterator = surveyOpts.keys();
        if (iterator != null) {
            while ((iterator).hasNext()) {
                String key = iterator.next();
                JSONObject respondent = SafeJson.optJsonObject(surveyOpts, key);
                Survey.SurveyOptions surveyOptions = SurveyOptionsParser.parse(respondent);
                respondentsMap.put(key, surveyOptions);
            }
        }
        survey.setSurveyOptions(respondentsMap);

        survey.setVotersNumber(SafeJson.optInt2(packet, "votersNumber", 0));

        //voted
        List<User> votedUsers = new ArrayList<>();
        JSONArray voteds = SafeJson.optJsonArray(packet, "voted");
        // Each element of voted becomes a User through UserParser, and the list keeps the array
        // order.
        for(int i = 0; i < voteds.length(); i++){
            JSONObject pkt = SafeJson.optJsonObject(voteds, i);
            User user = UserParser.parse(pkt);
            votedUsers.add(user);
        }
        survey.setVoted(votedUsers);

        //unvoted
        List<User> unvotedUsers = new ArrayList<>();
        JSONArray unvoteds = SafeJson.optJsonArray(packet, "unvoted");
        // Unvoted users are parsed the same way into their own list, so the two lists stay
        // separate.
        for(int i = 0; i < unvoteds.length(); i++){
            JSONObject pkt = SafeJson.optJsonObject(unvoteds, i);
            User user = UserParser.parse(pkt);
            unvotedUsers.add(user);
        }
        survey.setUnvoted(unvotedUsers);

        if (SafeJson.hasKey(packet, "extras")) {
            survey.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(packet, "extras")));
        }
        List<MessageAttachment> messageAttachmentList = new ArrayList<>();
        // The packet key is read exactly as spelled here ("attachements"). Any other spelling
        // would find no data.
        JSONArray attachmentsArray = SafeJson.optJsonArray(packet, "attachements");
        for(int i = 0; i < attachmentsArray.length(); i++){
            JSONObject pkt = SafeJson.optJsonObject(attachmentsArray, i);
            MessageAttachment messageAttachment = MessageAttachmentParser.parseAttachment(pkt);
            messageAttachmentList.add(messageAttachment);
        }

        survey.setAttachments(messageAttachmentList);

        return survey;
    }
}
