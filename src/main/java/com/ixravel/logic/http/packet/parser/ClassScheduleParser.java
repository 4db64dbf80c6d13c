/*
 * Builds a ClassScheduleResponse from JSON. Its scalar fields are copied as strings, and the
 * "tableImages" array is delegated to ImageParser.parseImages.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.ClassScheduleResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassScheduleParser {
    public static ClassScheduleResponse parseClassSchedule(JSONObject jsonObj) {
        ClassScheduleResponse classScheduleResponse = new ClassScheduleResponse();
        classScheduleResponse.setId(SafeJson.optStringOrEmpty(jsonObj, "id"));
        classScheduleResponse.setClassroomId(SafeJson.optStringOrEmpty(jsonObj, "classroomId"));
        classScheduleResponse.setUserId(SafeJson.optStringOrEmpty(jsonObj, "userId"));
        classScheduleResponse.setName(SafeJson.optStringOrEmpty(jsonObj, "name"));
        // createTime and state are stored as the raw strings, not converted to numbers or enums.
        classScheduleResponse.setCreateTime(SafeJson.optStringOrEmpty(jsonObj, "createTime"));
        classScheduleResponse.setState(SafeJson.optStringOrEmpty(jsonObj, "state"));

        // The schedule images are the only nested data; how each element is read is decided by
        // ImageParser.parseImages.
        JSONArray jsonArrayTableImages = SafeJson.optJsonArray(jsonObj, "tableImages");
        classScheduleResponse.setTableImages(ImageParser.parseImages(jsonArrayTableImages));
        return classScheduleResponse;
    }
}
