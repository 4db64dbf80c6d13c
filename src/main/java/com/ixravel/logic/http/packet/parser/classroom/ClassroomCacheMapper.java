/*
 * Converts a classroom JSON object into a ClassroomCacheTable row, renaming keys to columns and
 * keeping the full JSON text in raw.
 */
package com.ixravel.logic.http.packet.parser.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.db.entity.ClassroomCacheTable;

import org.json.JSONObject;

public class ClassroomCacheMapper {
    public static ClassroomCacheTable toTable(JSONObject json) {
        ClassroomCacheTable table = new ClassroomCacheTable();
        // Key names differ from the columns: "id" fills roomId, "managerId" fills createUserId and
        // "badgeId" fills icon.
        table.setRoomId(SafeJson.optStringOrEmpty(json, "id"));
        table.setName(SafeJson.optStringOrEmpty(json, "name"));
        table.setCode(SafeJson.optStringOrEmpty(json, "code"));
        table.setCreateUserId(SafeJson.optStringOrEmpty(json, "managerId"));
        table.setRole(SafeJson.optStringOrEmpty(json, "role"));
        table.setIcon(SafeJson.optStringOrEmpty(json, "badgeId"));
        table.setJoinState(SafeJson.optStringOrEmpty(json, "joinState"));
        table.setLastUpdateTime(SafeJson.optLong2(json, "lastUpdateTime", 0));
        // timestamp is the local clock when the row is built, kept separate from the server's
        // lastUpdateTime.
        table.setTimestamp(System.currentTimeMillis());
        table.setRaw(json.toString());
        return table;
    }
}
