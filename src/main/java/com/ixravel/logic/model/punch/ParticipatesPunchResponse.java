/*
 * Builds the participants response for a punch from a JSON object inside its constructor: the
 * punch result, the participating users, the creator's details, the creation time and the punch
 * card id. The result, the users and the creator info are each parsed only when their key is
 * present. Otherwise the punch result and creator info stay null and users stays an empty list.
 * CreaterInfoBean is a nested holder for the creator's avatar, classroom, name and user id.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.PunchResultParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParticipatesPunchResponse extends HttpResponseData {
    /**
     * Starts as an empty list so getUsers returns a list even when the JSON has no "users" key.
     */
    private List<User> users = new ArrayList<User>();
    private PunchResult punchResult;
    private String punchCardId;
    private CreaterInfoBean createrInfo;
    private String createTime;

    /**
     * json must not be null, since has is called on it directly.
     */
    public ParticipatesPunchResponse(JSONObject json) {
        if (json.has("result")) {
            punchResult = PunchResultParser.parse(SafeJson.optJsonObject(json, "result"));
        }

        if (json.has("users")) {
            JSONArray jsonArray = SafeJson.optJsonArray(json, "users");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array entry wraps its user in a nested "user" object, so parsing goes one
                // level down before UserParser sees it; users are added in array order.
                JSONObject punchuser = SafeJson.optJsonObject(jsonArray, i);
                JSONObject userJSON = SafeJson.optJsonObject(punchuser, "user");
                User user = UserParser.parse(userJSON);
                users.add(user);
            }
        }

        if (json.has("createrInfo")) {
            // parse builds and returns a new bean instead of filling the one it is called on, so
            // its return value must be assigned; cib is only used to reach the method.
            CreaterInfoBean cib = new CreaterInfoBean();
            JSONObject jsoncreatorinfo = SafeJson.optJsonObject(json, "createrInfo");
            createrInfo = cib.parse(jsoncreatorinfo);
        }

        // Unlike the keyed sections above, these two strings are read whether or not their keys
        // exist, and any fallback value is left to SafeJson.
        createTime = SafeJson.optStringOrEmpty(json, "createTime");
        punchCardId = SafeJson.optStringOrEmpty(json, "punchCardId");
    }

    public PunchResult getPunchCard() {
        return punchResult;
    }

    public void setPunchCard(PunchResult punchResult) {
        this.punchResult = punchResult;
    }

    public String getPunchCardId() {
        return punchCardId;
    }

    public void setPunchCardId(String punchCardId) {
        this.punchCardId = punchCardId;
    }

    public CreaterInfoBean getCreaterInfo() {
        return createrInfo;
    }

    public void setCreaterInfo(CreaterInfoBean createrInfo) {
        this.createrInfo = createrInfo;
    }

    public static class CreaterInfoBean {
        private String avatar;
        private String classroomId;
        private String classroomName;
        private String realname;
        private String userId;

        /**
         * Reads the five string fields into a fresh instance and returns it; the instance parse is
         * called on is left unchanged.
         */
        public CreaterInfoBean parse(JSONObject json) {
            CreaterInfoBean ci = new CreaterInfoBean();
            ci.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));
            ci.setClassroomName(SafeJson.optStringOrEmpty(json, "classroomName"));
            ci.setAvatar(SafeJson.optStringOrEmpty(json, "avatar"));
            ci.setUserId(SafeJson.optStringOrEmpty(json, "userId"));
            ci.setRealname(SafeJson.optStringOrEmpty(json, "realname"));
            return ci;
        }

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        public String getClassroomName() {
            return classroomName;
        }

        public void setClassroomName(String classroomName) {
            this.classroomName = classroomName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
