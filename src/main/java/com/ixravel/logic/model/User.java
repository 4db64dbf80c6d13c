/*
 * Holds a user as seen by the app: identity, names, contact data, global role and
 * classroom-specific state. from rebuilds a User from a cache row by parsing the stored raw JSON
 * and then overlaying the cached columns. Several getters supply fallbacks instead of raw fields
 * (id falls back to userId, display name to real name, avatar and student number to ""). equals
 * and hashCode both rely on the effective id from getId.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.UserParser;

import java.io.Serializable;

public class User implements Serializable {
    public static final String EMPTY_STUDENT_NUMBER = "zzzzz";

    private String classroomId;
    private long createTime;

    private String address;
    /**
     * Protected and empty by default. When it is empty, getId reports userId instead.
     */
    protected String id = "";
    private String username = "";
    private String realname = "";
    private String email = "";
    private String mobile = "";
    /**
     * An unset role reads as PARENT, the same default Role.from returns for unknown input.
     */
    private Role role = Role.PARENT;
    private String avatar = "";
    private String pinyin = "";
    private String school = "";
    private String notifierUserId = "";
    private String verifyMessage = "";
    private String displayName = "";
    private PrivateChatSetting paperSlipSetting;

    private boolean speakableInClassroom;
    private Relationship relation;

    private String studentId;
    private String studentNumber;

    /**
     * Has no getter of its own. It is visible only through getId, and only while id is empty.
     */
    private String userId = "";
    private UserType userType = UserType.COMMON;
    private int topicSpeakCount;
    private Classroom.Role classroomRole = Classroom.Role.COMMON;

    private long timestamp;
    private String subject = "";

    /**
     * The setters run after parsing, so the cached real name, display name, avatar, pinyin and
     * classroom role override whatever the raw JSON held. For the logged-in user, the avatar is
     * then replaced again with Myself's current avatar, so Myself.get() must be usable here.
     */
    public static User from(UserCacheTable table){
        User user = UserParser.parse(SafeJson.parseObject(table.getRaw()));
        user.setRealname(table.getRealName());
        user.setDisplayName(table.getDisplayName());
        user.setAvatar(table.getAvatar());
        user.setPinyin(table.getPinyin());
        user.setClassroomRole(Classroom.Role.from(table.getClassroomRole()));
        if (StringUtils.equals(user.getId(), Myself.get().getUserId())) {
            user.setAvatar(Myself.get().getAvatar());
        }
        return user;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Classroom.Role getClassroomRole() {
        return classroomRole;
    }

    public void setClassroomRole(Classroom.Role classroomRole) {
        this.classroomRole = classroomRole;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public int getTopicSpeakCount() {
        return topicSpeakCount;
    }

    public void setTopicSpeakCount(int topicSpeakCount) {
        this.topicSpeakCount = topicSpeakCount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    /**
     * Does not return null, even though setAvatar accepts null.
     */
    public String getAvatar() {
        return avatar == null ? "" : avatar;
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

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getNotifierUserId() {
        return notifierUserId;
    }

    public void setNotifierUserId(String notifierUserId) {
        this.notifierUserId = notifierUserId;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    /**
     * Goes down a chain of fallbacks. Example: displayName "" and realname "Wang" returns "Wang",
     * and both empty returns "". The stored displayName field keeps whatever was set.
     */
    public String getDisplayName() {
        if (!StringUtils.isEmpty(displayName)) {
            return displayName;
        } else if (!StringUtils.isEmpty(realname)) {
            return realname;
        } else {
            return "";
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public PrivateChatSetting getPaperSlipSetting() {
        return paperSlipSetting;
    }

    public void setPaperSlipSetting(PrivateChatSetting paperSlipSetting) {
        this.paperSlipSetting = paperSlipSetting;
    }

    /**
     * True if either the explicit flag is set or the classroom role is SPEAKABLE, so clearing the
     * flag alone does not revoke speaking for a SPEAKABLE member.
     */
    public boolean isSpeakableInClassroom() {
        return speakableInClassroom || classroomRole == Classroom.Role.SPEAKABLE;
    }

    public void setSpeakableInClassroom(boolean speakableInClassroom) {
        this.speakableInClassroom = speakableInClassroom;
    }

    /**
     * Example: id "" and userId "42" returns "42". If id is "7", userId is ignored.
     */
    public String getId() {
        return StringUtils.isEmpty(id) ? userId : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Relationship getRelation() {
        return relation;
    }

    public void setRelation(Relationship relation) {
        this.relation = relation;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Converts a null student number to "", while studentId is returned as stored.
     */
    public String getStudentNumber() {
        return studentNumber == null ? "" : studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    /**
     * Returns false for every User instance.
     */
    public boolean isNullable() {
        return false;
    }

    /**
     * Users are equal when their effective ids match, for example id "" with userId "42" equals id
     * "42". hashCode is derived from the same effective id, so hash-based collections group equal users.
     */
    @Override
    public boolean equals(Object o) {
        // When the ids differ or o is not a User, this defers to Object.equals, which is reference
        // identity. Subclass instances compare by id as well, because the test is instanceof.
        if (o instanceof User) {
            User u = (User) o;
            if (u.getId().equals(getId())) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        String effectiveId = getId();
        return effectiveId == null ? 0 : effectiveId.hashCode();
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    /**
     * The user's global role, separate from the per-classroom Classroom.Role.
     */
    public enum Role implements Serializable {
        STUDENT, PARENT, TEACHER;

        /**
         * Matches constant names ignoring case, so "teacher" gives TEACHER. Any unmatched string
         * falls back to PARENT rather than failing.
         */
        public static Role from(String type) {
            for (Role role : Role.values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(role.name(), type)) {
                    return role;
                }
            }
            return PARENT;
        }
    }

    public enum UserType implements Serializable {
        ROBOT, COMMON;

        /**
         * Case-insensitive name match; any unmatched string yields COMMON.
         */
        public static UserType from(String type) {
            for (UserType userType : UserType.values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(userType.name(), type)) {
                    return userType;
                }
            }
            return COMMON;
        }
    }

}
