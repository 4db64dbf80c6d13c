/*
 * Turns a JSON object into a classroom id and, when a "members" key is present, one UserCacheTable
 * per array entry. Each entry is built by UserCacheMapper and stamped with that classroom id, and
 * each table is also converted into a User kept in users.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.http.packet.parser.classroom.UserCacheMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassroomMembers implements Serializable{
  private String classroomId;
  private List<UserCacheTable> userCacheTables;
  private List<User> users = new ArrayList<>();

  public ClassroomMembers(JSONObject object) {
    classroomId = SafeJson.optStringOrNull(object, "classroomId");
    if (SafeJson.hasKey(object, "members")) {
      // Created only when the key exists, so getUserCacheTables returns null for JSON without
      // "members".
      userCacheTables = new ArrayList<>();
      JSONArray memberArray = SafeJson.optJsonArray(object, "members");
      for (int j = 0; j < memberArray.length(); j++) {
        UserCacheTable table = UserCacheMapper.fromJson(
            SafeJson.optJsonObject(memberArray, j), classroomId);
        userCacheTables.add(table);
        users.add(User.from(table));
      }
    }
  }


  public String getClassroomId() {
    return classroomId;
  }

  public List<UserCacheTable> getUserCacheTables() {
    return userCacheTables;
  }
}
