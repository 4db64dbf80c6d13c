/*
 * Posts a token and a list of classroom ids, and gets back members grouped per classroom. After
 * parsing, the cached user set of each returned classroom is replaced: its users are deleted, then
 * the new ones are saved. The token is passed in by the caller instead of being read from the
 * current user.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.model.ClassroomMembers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询所有班级成员的接口
 */
public class ClassroomsAllMembersPacket extends ServerHttpPacket<ClassroomsAllMembersPacket.ResponseData> {
    private List<String> classroomIds;
    /**
     * Token supplied at construction. It is sent in the JSON body, not in the path.
     */
    private String token2;
    public ClassroomsAllMembersPacket(String token,List<String> classroomIds) {
        this.token2 = token;
        this.classroomIds = classroomIds;
    }

    /**
     * Builds the body {"token": ..., "classroomIds": [...]}. If a put throws JSONException, the
     * error is logged and whatever fields were already set are still returned.
     */
    @Override
    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token2);
            params.put("classroomIds", JsonConverter.toJsonArray(classroomIds));
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return params;
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData responseData = new ResponseData(jsonString);
        return responseData;
    }

    @Override
    public String getPath() {
        return "classroom/joined/members";
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    protected boolean isErrorReportSkipped() {
        return true;
    }

    @Override
    public void afterParse(ResponseData data) {
        for (ClassroomMembers members : data.getClassroomMembers()) {
            if (!StringUtils.isEmpty(members.getClassroomId()) && members.getUserCacheTables() != null) {
                CacheManager.getInstance().deleteUsersInRoom(members.getClassroomId());
                CacheManager.getInstance().saveUsersInTx(members.getUserCacheTables());
            }
        }
    }

    /**
     * Each element of "data.classroomMembers" becomes one ClassroomMembers, whose constructor
     * parses the classroom id and users from that element.
     */
    public class ResponseData extends HttpResponseData {
        private List<ClassroomMembers> classroomMembers = new ArrayList<>();

        public ResponseData(JsonString jsonString) {
            super(jsonString);
            JSONObject object = SafeJson.optJsonObject(jsonString.toJsonObject(), "data");
            JSONArray array = SafeJson.optJsonArray(object, "classroomMembers");
            for (int i = 0; i < array.length(); i++) {
                JSONObject classAndMembers = SafeJson.optJsonObject(array, i);
                classroomMembers.add(new ClassroomMembers(classAndMembers));
            }
        }

        public List<ClassroomMembers> getClassroomMembers() {
            return classroomMembers;
        }
    }
}
