/*
 * Fetches one classroom's members and teachers by token and classroom id, turns both arrays into
 * user cache rows, and then replaces that classroom's cached users.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.classroom.UserCacheMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取班级成员和老师
 */
public class UpdateClassroomMembersPacket extends ServerHttpPacket<UpdateClassroomMembersPacket.ResponseData> {
    private String classroomId;

    public UpdateClassroomMembersPacket(String classroomId) {
        this.classroomId = classroomId;
    }

    @Override
    public String getPath() {
        // For token "t1" and id "42" this yields "classroom/members/and/teacher/t1/42".
        return "classroom/members/and/teacher/" + getToken2() + "/" + classroomId;
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData data = new ResponseData(jsonString);
        return data;
    }

    @Override
    public void afterParse(ResponseData response) {
        if (response.users != null) {
            CacheManager.getInstance().deleteUsersInRoom(classroomId);
            CacheManager.getInstance().saveUsersInTx(response.users);
        }
    }

    /**
     * Inner, not static, so addUsers can tag rows with the enclosing packet's classroomId.
     */
    public class ResponseData extends HttpResponseData {

        List<UserCacheTable> users;
        public ResponseData(JsonString jsonString) {
            JSONObject jsonObject = jsonString.toJsonObject();
            // Reads both keys from the top level of the body. Members are added before teachers,
            // so that order holds in the saved list.
            if (jsonObject.has("members") || jsonObject.has("teachers")) {
                users = new ArrayList<>();

                JSONArray members = SafeJson.optJsonArray(jsonObject, "members");
                JSONArray teachers = SafeJson.optJsonArray(jsonObject, "teachers");
                addUsers(members);
                addUsers(teachers);
            }
        }

        private void addUsers(JSONArray jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userJson = SafeJson.optJsonObject(jsonArray, i);
                // Each row is stamped with the packet's classroom id, which is what lets
                // deleteUsersInRoom and saveUsersInTx act on the same room.
                UserCacheTable userTable = UserCacheMapper.fromJson(userJson, classroomId);
                users.add(userTable);
            }
        }
    }
}
