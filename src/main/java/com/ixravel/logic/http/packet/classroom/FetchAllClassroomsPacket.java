/*
 * Fetches the user's classroom list from a token-based path and parses it into cache rows. After
 * the base afterParse runs, it saves all rows to the cache and records the server's last
 * timestamp. Each classroom's timestamp comes from its "touchTime", or from the parse time when
 * that field is missing.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.classroom.ClassroomCacheMapper;
import com.ixravel.logic.http.request.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户班级列表
 */
public class FetchAllClassroomsPacket extends ServerHttpPacket<FetchAllClassroomsPacket.ResponseData> {

    public FetchAllClassroomsPacket(AbstractRequest request) {
        super(request);
    }

    @Override
    public String getPath() {
        // The token comes from the request passed to the constructor, via getToken2.
        return "user/classrooms/" + getToken2();
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData data = new ResponseData(jsonString);
        return data;
    }

    @Override
    public void afterParse(ResponseData response) {
        super.afterParse(response);
        saveClassrooms(response);
    }

    /**
     * The classroom rows are saved even when the list is empty. The timestamp preference is
     * written only when it is positive, so a missing value (parsed as -2) or 0 never overwrites
     * the stored one.
     */
    private void saveClassrooms(ResponseData response) {
        List<ClassroomCacheTable> classrooms = response.getClassrooms();
        CacheManager.getInstance().saveClassrooms(classrooms);
        long lastTimestamp = response.getLastTimestamp();
        if (lastTimestamp > 0) {
            CacheManager.getInstance().setPreference2(lastTimestamp);
        }
    }

    public class ResponseData extends HttpResponseData {

        List<ClassroomCacheTable> classrooms = new ArrayList<>();
        long lastTimestamp;

        ResponseData(JsonString jsonString) {
            super(jsonString);
            // Reads "classrooms" and "lastTimestamp" from the top level of the body, not from a
            // "data" object.
            JSONObject jsonObject = jsonString.toJsonObject();
            JSONArray classroomsJson = SafeJson.optJsonArray(jsonObject, "classrooms");
            for (int i = 0; i < classroomsJson.length(); i++) {
                JSONObject classroomJson = SafeJson.optJsonObject(classroomsJson, i);
                ClassroomCacheTable table = ClassroomCacheMapper.toTable(classroomJson);
                // A classroom without "touchTime" gets the current time in milliseconds when it is
                // parsed.
                long now = System.currentTimeMillis();
                table.setTimestamp(SafeJson.optLong(classroomJson, "touchTime", now));
                classrooms.add(table);
            }
            // Defaults to -2 when absent, which saveClassrooms treats as "do not store".
            lastTimestamp = SafeJson.optLong(jsonObject, "lastTimestamp", -2L);
        }

        public List<ClassroomCacheTable> getClassrooms() {
            return classrooms;
        }

        long getLastTimestamp() {
            return lastTimestamp;
        }
    }
}
