/*
 * Posts a classroom-members request and parses the returned users. Each user is kept both as a
 * cache row and as a User model. After parsing, the cache rows are saved. The request object is
 * kept so the parser can tag every user with the requested classroom id.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.classroom.UserCacheMapper;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询班级成员
 */
public class ClassroomMembersPacket extends ServerHttpPacket<ClassroomMembersPacket.ResponseData> {
    /**
     * Kept apart from the copy passed to super so the inner ResponseData can read the classroom id
     * while parsing.
     */
    private UsersInClassroomRequest request2;

    public ClassroomMembersPacket(UsersInClassroomRequest request) {
        super(request);
        this.request2 = request;
    }

    @Override
    public String getPath() {
        return "classroom/users/info";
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
        if (!data.getClassroomMembers().isEmpty()) {
            CacheManager.getInstance().saveUsersInTx(data.getClassroomMembers());
        }
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        ResponseData responseData = new ResponseData(jsonString);
        return responseData;
    }

    /**
     * Inner, not static, because parsing reads request2 from the enclosing packet.
     */
    public class ResponseData extends HttpResponseData {
        private List<UserCacheTable> classroomMembers = new ArrayList<>();
        private List<User> users = new ArrayList<>();

        public ResponseData(JsonString jsonString) {
            super(jsonString);
            JSONObject dataObject = SafeJson.optJsonObject(jsonString.toJsonObject(), "data");
            // When "users" is absent, both lists stay empty and afterParse writes nothing.
            if (SafeJson.hasKey(dataObject, "users")) {
                JSONArray allUserArray = SafeJson.optJsonArray(dataObject, "users");
                for (int i = 0; i < allUserArray.length(); i++) {
                    JSONObject obj = SafeJson.optJsonObject(allUserArray, i);
                    // Every user is stamped with the requested classroom id, whatever the JSON
                    // holds. The User model is then built from that same row, so both lists match
                    // index for index.
                    UserCacheTable u =
                            UserCacheMapper.fromJson(obj, request2.getClassroomId());
                    classroomMembers.add(u);
                    users.add(User.from(u));
                }
            }
        }

        List<UserCacheTable> getClassroomMembers() {
            return classroomMembers;
        }

        public List<User> getUsers() {
            return users;
        }
    }
}
