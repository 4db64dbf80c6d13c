/*
 * Plain data holder for one cached classroom, with an empty constructor and an all-fields
 * constructor whose eleven parameters follow the field order. Every field is an object type, so
 * any of them, the three Long times included, can be null. The setters store whatever they are
 * given, with no checks.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "CLASSROOM_CACHE_TABLE". One classroom of the user.
 */
public class ClassroomCacheTable {

    /**
     * Nothing in this class requires roomId to be non-null or distinct from other rows.
     */
    private String roomId;
    private Long lastUpdateTime;
    private String name;
    private String code;
    private String icon;
    private String createUserId;
    private String role;
    private Long timestamp;
    private Long remindTime;
    private String joinState;
    /**
     * Held as an opaque string; this class never parses it or checks it against the other fields.
     */
    private String raw;

    /**
     * Leaves all eleven fields null until the setters fill them.
     */
    public ClassroomCacheTable() {
    }

    /**
     * Arguments are assigned by position. Swapping neighbouring arguments of the same type, such
     * as name and code or timestamp and remindTime, still compiles and silently stores each value
     * in the other's field.
     */
    public ClassroomCacheTable(String roomId, Long lastUpdateTime, String name, String code, String icon, String createUserId, String role, Long timestamp, Long remindTime, String joinState, String raw) {
        this.roomId = roomId;
        this.lastUpdateTime = lastUpdateTime;
        this.name = name;
        this.code = code;
        this.icon = icon;
        this.createUserId = createUserId;
        this.role = role;
        this.timestamp = timestamp;
        this.remindTime = remindTime;
        this.joinState = joinState;
        this.raw = raw;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    public String getJoinState() {
        return joinState;
    }

    public void setJoinState(String joinState) {
        this.joinState = joinState;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
