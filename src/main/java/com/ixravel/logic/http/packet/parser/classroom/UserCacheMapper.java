/*
 * Maps a classroom member's JSON into a UserCacheTable row scoped to one classroom, keeping the
 * full JSON in raw.
 */
package com.ixravel.logic.http.packet.parser.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.db.entity.UserCacheTable;

import org.json.JSONObject;

public class UserCacheMapper {
    public static UserCacheTable fromJson(JSONObject json, String classroomId) {
        UserCacheTable table = new UserCacheTable();
        table.setUserId(SafeJson.optStringOrEmpty(json, "id"));
        table.setRealName(SafeJson.optStringOrEmpty(json, "realname"));
        table.setDisplayName(SafeJson.optStringOrEmpty(json, "displayName"));
        table.setAvatar(SafeJson.optStringOrEmpty(json, "avatar"));
        table.setPinyin(SafeJson.optStringOrEmpty(json, "pinyin"));
        table.setClassroomRole(SafeJson.optStringOrEmpty(json, "classroomRole"));
        table.setRoomId(classroomId);
        table.setRaw(json.toString());

        // The row id joins the classroom id and user id with an underscore, so "c1" and "u9" give
        // "c1_u9" and one user gets a separate row per classroom. This line must run after
        // setUserId because it reads getUserId.
        table.setId(classroomId + '_' + table.getUserId());
        return table;
    }
}
