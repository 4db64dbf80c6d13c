/*
 * Fetches basic info for a set of classrooms in one GET. The ids go into the query string as a
 * JSON-style array. Parsing the response turns each entry into a Classroom model and also upserts
 * the same JSON into the classroom cache, so building the response has a cache write as a side
 * effect.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.packet.parser.classroom.ClassroomCacheMapper;
import com.ixravel.logic.model.Classroom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询班级信息
 */
public class ClassroomListPacket
        extends ServerHttpPacket<ClassroomListPacket.ResponseData> {
    private List<String> classroomIds;

    public ClassroomListPacket(List<String> classroomIds){
        this.classroomIds = classroomIds;
    }
    @Override
    public String getPath() {
        // Builds a quoted, comma-separated list. For ids a and b it gives "\"a\",\"b\"", so the
        // path ends with classroomIds=["a","b"]. An empty list gives classroomIds=[].
        String idList = "";
        for (int i = 0;i < classroomIds.size();i++){
            idList += "\"" + classroomIds.get(i) + "\"";
            if (i < classroomIds.size() -1){
                idList += ",";
            }
        }
        return "classroom/base-info?classroomIds=[" + idList+"]";
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData responseData = new ResponseData(jsonString);
        return responseData;
    }

    /**
     * Static nested class: it needs nothing from the packet, since everything it uses comes from
     * the "data.classrooms" array in the body.
     */
    public static class ResponseData  extends HttpResponseData {
        private List<Classroom> classrooms = new ArrayList<>();
        public ResponseData(JsonString jsonString) {
            super(jsonString);
            JSONObject object = SafeJson.optJsonObject(jsonString.toJsonObject(), "data");
            JSONArray array = SafeJson.optJsonArray(object, "classrooms");
            classrooms.clear();
            List<ClassroomCacheTable> classroomCacheTables = new ArrayList<>();
            // Each array element feeds two parallel lists in the same order: one for callers and
            // one for the cache.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = SafeJson.optJsonObject(array, i);
                classrooms.add(ClassroomParser.parseClassroom(obj));
                classroomCacheTables.add(ClassroomCacheMapper.toTable(obj));
            }
            // Skips the cache call when the array is empty, so an empty response leaves the cached
            // classrooms untouched.
            if (!classroomCacheTables.isEmpty()) {
                CacheManager.getInstance().upsertClassrooms(classroomCacheTables);
            }
        }

        public List<Classroom> getClassrooms() {
            return classrooms;
        }
    }
}
