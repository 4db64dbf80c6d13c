/*
 * Fetches the member lists of all the user's classes in one request and mirrors them into the user
 * cache. ResponseData reads data.classroomMembers into ClassroomMembers objects and
 * data.lastTimestamp. afterParse then handles each class in turn, deleting its cached users before
 * saving the fetched ones, and stores a positive timestamp as preference1. UpdateUsersPacket
 * writes the same preference after each incremental page.
 */
package com.ixravel.logic.http.packet.user;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.model.ClassroomMembers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取所有用户。The members of all the user's classes at once; each class's cached users are
 * replaced, and the time of the list is kept as the start of the incremental user sync.
 */
public class FetchAllUsersPacket extends ServerHttpPacket<FetchAllUsersPacket.ResponseData> {

    @Override
    public String getPath() {
        return "user/users/" + getToken2();
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        return new ResponseData(jsonString);
    }

    @Override
    public void afterParse(ResponseData data) {
        for (ClassroomMembers members : data.getClassroomMembers()) {
            if (!StringUtils.isEmpty(members.getClassroomId()) && members.getUserCacheTables() != null) {
                // Deleting first turns the save into a replacement, so members removed on the
                // server disappear from the cache. A class with an empty id or a null user list is
                // skipped, and its cached members are left unchanged.
                CacheManager.getInstance().deleteUsersInRoom(members.getClassroomId());
                CacheManager.getInstance().saveUsersInTx(members.getUserCacheTables());
            }
        }
        // Both the -2 default for a missing field and any other non-positive value leave the
        // stored sync time as it was.
        if (data.getLastTimestamp() > 0) {
            CacheManager.getInstance().setPreference1(data.getLastTimestamp());
        }
    }

    public class ResponseData extends HttpResponseData {
        private final List<ClassroomMembers> classroomMembers = new ArrayList<>();
        private final long lastTimestamp;

        public ResponseData(JsonString jsonString) {
            super(jsonString);
            JSONObject object = SafeJson.optJsonObject(jsonString.toJsonObject(), "data");
            JSONArray array = SafeJson.optJsonArray(object, "classroomMembers");
            for (int i = 0; i < array.length(); i++) {
                classroomMembers.add(new ClassroomMembers(SafeJson.optJsonObject(array, i)));
            }
            // -2 marks an absent lastTimestamp.
            lastTimestamp = SafeJson.optLong(object, "lastTimestamp", -2);
        }

        public List<ClassroomMembers> getClassroomMembers() {
            return classroomMembers;
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }
    }
}
