/*
 * Parses a page of spoken-homework messages. parse reads the paging fields and turns each list
 * entry into a Message through parseMessage. The sender, and a classroom name missing from the
 * JSON, are not taken from this payload but looked up through ClassroomUserFacade and
 * ClassroomFacade, so those results depend on what the facades hold when parsing runs.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.response.SpokenHomepageResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpokenHomepageResponseParser {

    public static SpokenHomepageResponse parse(JSONObject json) {
        SpokenHomepageResponse response = new SpokenHomepageResponse();
        response.setHasMore(SafeJson.optBoolean(json, "hasMore", false));
        response.setTotalSize(SafeJson.optLong2(json, "totalSize", 0L));
        response.setLastTimestamp(SafeJson.optLong2(json, "lastTimestamp", 0L));

        JSONArray jsonArray = SafeJson.optJsonArray(json, "list");
        List<Message> list = new ArrayList<Message>();
        // The try wraps the whole loop, so a JSONException from getJSONObject stops parsing at
        // that entry. With entries 0 and 1 valid and entry 2 not an object, the list keeps two
        // messages and later entries are dropped.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(parseMessage(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setList(list);
        return response;
    }

    public static Message parseMessage(JSONObject json) throws JSONException {
        Message message = new Message();

        message.setId(SafeJson.optString(json, "id", null));
        // The category is fixed to HOMEWORK_AISPEECH_MESSAGE for every entry, not read from JSON.
        message.setCategory(Message.Category.HOMEWORK_AISPEECH_MESSAGE);
        message.setCreateTime(SafeJson.optLong(json, "createTime", 0L));
        message.setDeliveryTime(SafeJson.optLong(json, "deliveryTime", 0L));
        message.setTimestamp(SafeJson.optLong(json, "timestamp", 0L));
        message.setHomeworkView(Homework.parse(SafeJson.optJsonObject(json, "homeworkView")));
        message.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));
        message.setSenderId(SafeJson.optStringOrEmpty(json, "senderId"));

        message.setClassroom(parseClassroom(SafeJson.optJsonObject(json, "classroom")));

        // Fill in a missing classroom name from the locally known classroom
        if (StringUtils.isEmpty((CharSequence) message.getClassroom().getName())) {
            // The lookup uses the message's classroomId, not the nested classroom's id. If no
            // classroom is found, the name stays as parsed.
            Classroom classroom = ClassroomFacade.getInstance().getClassroom(message.getClassroomId(), false);
            if (classroom != null) {
                message.getClassroom().setName(classroom.getName());
            }
        }
        // The sender is looked up by sender id within the classroom, which only works because
        // senderId and classroomId were set above.
        message.setSender(ClassroomUserFacade.getInstance().getUserByIdAndClassroom(
                message.getSenderId(), message.getClassroomId()));

        message.setObserver(SafeJson.optBoolean(json, "observer", false));
        message.setUnreadCount(SafeJson.optInt(json, "unreadCount", 0));

        message.setParticipate(SafeJson.optBoolean(json, "isParticipate", false));

        return message;
    }

    /**
     * Builds a bare Classroom with id, name, badge id and background image, each null when its key
     * is absent.
     */
    private static Classroom parseClassroom(JSONObject json) {
        Classroom classroom = new Classroom();

        classroom.setId(SafeJson.optString(json, "id", null));
        classroom.setName(SafeJson.optString(json, "name", null));
        classroom.setBadgeId(SafeJson.optString(json, "badgeId", null));
        classroom.setBgImage(SafeJson.optString(json, "bgImage", null));

        return classroom;
    }
}
