/*
 * Fetches one classroom's details by id. It parses the "data" object into a Classroom model and
 * upserts the same object into the classroom cache.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.packet.parser.classroom.ClassroomCacheMapper;
import com.ixravel.logic.model.Classroom;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 班级详情
 */
public class SingleClassroomPacket extends ServerHttpPacket<SingleClassroomPacket.ResponseData> {
    private String classroomId;
    public SingleClassroomPacket(String classroomId){
        this.classroomId = classroomId;
    }

    @Override
    public String getPath() {
        // For id "42" this yields "classroom/info/42".
        return "classroom/info/" + classroomId;
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData responseData = new ResponseData(jsonString);
        return responseData;
    }
    /**
     * The cache upsert happens inside the constructor, so every ResponseData built from a body
     * also writes that classroom to the cache.
     */
    public static class ResponseData  extends HttpResponseData {
        private Classroom classroom;

        public Classroom getClassroom() {
            return classroom;
        }

        public ResponseData(JsonString jsonString) {
            super(jsonString);
            JSONObject object = SafeJson.optJsonObject(jsonString.toJsonObject(), "data");
            classroom = ClassroomParser.parseClassroom(object);
            // The single parsed row is wrapped in a one-element set to reuse the bulk upsert.
            CacheManager.getInstance().upsertClassrooms(Collections.singleton(ClassroomCacheMapper.toTable(object)));
        }
    }
}
