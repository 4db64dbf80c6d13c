/*
 * Parses oral-calculation responses: a paged homepage list of messages and a paged list of weekly
 * practice templates. parseOralHomepage hands each list entry to parseOralMessage. That method
 * fills a Message with its own minimal sender and classroom objects instead of MessageParser's
 * facade lookups, and attaches the calculation section that matches the category. Both list loops
 * stop at the first JSONException and keep the entries parsed before it.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.http.response.OralHomepageResponse;
import com.ixravel.logic.http.response.OralWeekPracticeResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.oralcalculation.OralCalculation;
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixravel.commons.SafeJson.optBoolean;
import static com.ixravel.commons.SafeJson.optInt;
import static com.ixravel.commons.SafeJson.optJsonArray;
import static com.ixravel.commons.SafeJson.optJsonObject;
import static com.ixravel.commons.SafeJson.optLong;
import static com.ixravel.commons.SafeJson.optLong2;
import static com.ixravel.commons.SafeJson.optString;
import static com.ixravel.commons.SafeJson.optStringOrEmpty;

public class OralParser {

    public static OralHomepageResponse parseOralHomepage(JSONObject result){
        OralHomepageResponse response = new OralHomepageResponse();
        response.setHasMore(optBoolean(result,"hasMore",false));
        response.setTotalSize(optLong2(result,"totalSize",0));
        response.setLastTimestamp(optLong2(result,"lastTimestamp",0));
        JSONArray array = optJsonArray(result,"list");
        List<Message> messageList = new ArrayList<>();
        // A JSONException from getJSONObject or from parseOralMessage ends the loop; the list set
        // below keeps the messages added before the failing entry.
        try {
            for (int i = 0;i<array.length();i++){
                Message message = parseOralMessage(array.getJSONObject(i));
                messageList.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response.setList(messageList);
        return response;
    }

    public static OralWeekPracticeResponse parseOralWeekPractice(JSONObject result){
        OralWeekPracticeResponse response = new OralWeekPracticeResponse();
        JSONArray array = optJsonArray(result,"templates");
        List<OralCalculationTemplate> templateList = new ArrayList<>();

        try {
            // As on the homepage, the first JSONException stops the loop and only the templates
            // parsed before it are kept.
            for (int i=0;i<array.length();i++){
                OralCalculationTemplate template = OralCalculationTemplate.parse(array.getJSONObject(i));
                templateList.add(template);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setTemplates(templateList);
        response.setHasMore(optBoolean(result, "hasMore", false));
        response.setLastTimestamp(optLong2(result, "lastTimestamp", 0L));
        return response;
    }

    /**
     * Only the two oral-calculation categories produce a message; any other category returns null
     * after the common fields have been read. The calculation object is fetched with
     * getJSONObject, so a missing section throws JSONException to the caller instead of leaving
     * the field empty.
     */
    public static Message parseOralMessage(JSONObject result) throws JSONException {
        String category = optString(result,"category","");
        Message message = new Message();
        // id is read with null as its fallback here, whereas MessageParser uses an empty string.
        message.setId(optString(result,"id",null));
        message.setCreateTime(optLong(result,"createTime",0));
        message.setDeliveryTime(optLong(result,"deliveryTime",0));
        message.setTimestamp(optLong(result,"timestamp",0));
        message.setClassroomId(optStringOrEmpty(result, "classroomId"));
        message.setSenderId(optStringOrEmpty(result, "senderId"));
        // Sender and classroom are always built as new objects from whatever is embedded, with no
        // lookup by senderId or classroomId.
        message.setClassroom(parseClassroom(optJsonObject(result,"classroom")));
        message.setSender(parseUser(optJsonObject(result,"sender")));
        message.setObserver(optBoolean(result,"observer",false));
        message.setUnreadCount(optInt(result,"unreadCount",0));
        message.setParticipate(optBoolean(result,"isParticipate",false));
        message.setTop(optBoolean(result,"isTop",false));

        if ("ORAL_CALCULATION_MESSAGE".equals(category)){
            message.setCategory(Message.Category.ORAL_CALCULATION_MESSAGE);
            message.setOralCalculation(OralCalculation.parse(result.getJSONObject("oralCalculation")));
            return message;
        }

        if ("ORAL_CALCULATION_PERIOD_MESSAGE".equals(category)){
            message.setCategory(Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE);
            message.setOralCalculation(OralCalculation.parse(result.getJSONObject("periodCalculation")));
            return message;
        }
        return null;
    }

    /**
     * Keeps only id, display name and avatar, passing null as the fallback for each.
     */
    private static User parseUser(JSONObject result){
        User user = new User();
        user.setId(optString(result,"id",null));
        user.setDisplayName(optString(result,"displayName",null));
        user.setAvatar(optString(result,"avatar",null));
        return user;
    }

    /**
     * Builds a reduced classroom with id, name, badge and background image, again passing null as
     * each fallback.
     */
    private static Classroom parseClassroom(JSONObject result){
        Classroom classroom = new Classroom();
        classroom.setId(optString(result,"id",null));
        classroom.setName(optString(result,"name",null));
        classroom.setBadgeId(optString(result,"badgeId",null));
        classroom.setBgImage(optString(result,"bgImage",null));

        return classroom;
    }
}
