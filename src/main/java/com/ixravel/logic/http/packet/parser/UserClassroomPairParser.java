package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.UserClassroomPair;

import org.json.JSONObject;

public class UserClassroomPairParser {

    /**
     * Only the two id strings are mapped; missing ones become empty strings.
     */
    public static UserClassroomPair parse(JSONObject packet) {
        UserClassroomPair userClassroomPair = new UserClassroomPair();
        userClassroomPair.setUserId(SafeJson.optStringOrEmpty(packet,"userId"));
        userClassroomPair.setClassroomId(SafeJson.optStringOrEmpty(packet,"classroomId"));
        return userClassroomPair;
    }
}
