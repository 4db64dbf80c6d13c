/*
 * Holds one cached classroom member as nine nullable strings, set and read through plain
 * accessors; UserCacheTableDao writes and reads them in the field order below.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "USER_CACHE_TABLE". One member of one classroom; the id is "<roomId>_<userId>".
 */
public class UserCacheTable {

    /**
     * This is the primary key. UserCacheTableDao stores it in a NOT NULL column, so it must be set
     * before insert, and nothing in this class builds or checks the form given above.
     */
    private String id;
    private String userId;
    private String roomId;
    private String realName;
    private String displayName;
    private String avatar;
    private String pinyin;
    private String classroomRole;
    private String raw;

    /**
     * UserCacheTableDao.readEntity creates rows through this constructor and then fills every
     * field by setter.
     */
    public UserCacheTable() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getClassroomRole() {
        return classroomRole;
    }

    public void setClassroomRole(String classroomRole) {
        this.classroomRole = classroomRole;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
