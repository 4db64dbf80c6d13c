/*
 * A User tied to a room id, rebuilt from a cached user row by from.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.UserParser;

import org.json.JSONObject;

public class RoomMember extends User {

    private String roomId = "";

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Parses the row's raw JSON first, then overwrites the real name, display name, avatar, pinyin
     * and classroom role with the row's own columns, so the columns take precedence over the JSON.
     */
    public static RoomMember from(UserCacheTable userCacheTable, String roomId) {
        JSONObject json = SafeJson.parseObject(userCacheTable.getRaw());
        RoomMember user = UserParser.parseRoomMember(json);
        user.setRoomId(roomId);

        user.setRealname(userCacheTable.getRealName());
        user.setDisplayName(userCacheTable.getDisplayName());
        user.setAvatar(userCacheTable.getAvatar());

        user.setPinyin(userCacheTable.getPinyin());

        user.setClassroomRole(Classroom.Role.from(userCacheTable.getClassroomRole()));
        // This check must stay after the cached avatar is set, because for the signed-in user the
        // avatar from Myself replaces the cached one. The id compared here comes from the parsed
        // JSON.
        if (StringUtils.equals(user.getId(), Myself.get().getUserId())) {
            user.setAvatar(Myself.get().getAvatar());
        }

        return user;
    }

}
