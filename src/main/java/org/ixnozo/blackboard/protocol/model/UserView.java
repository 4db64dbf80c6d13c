/*
 * Describes a user as carried in protocol packets: identity, contact details, display settings,
 * classroom speaking settings and a Role. The nested Role enum turns a role name into a constant
 * without regard to case. Everything else is plain accessors, and the id constructor hands the id
 * to ViewObject.
 */
package org.ixnozo.blackboard.protocol.model;

import welvevio.lang.helper.Strings;

public class UserView extends ViewObject {

    public static enum Role {
        PARENT,
        STUDENT,
        TEACHER;

        /**
         * Scans the constants in declaration order and compares names ignoring case, so "teacher"
         * or "Teacher" give TEACHER; an unmatched name such as "admin" falls through to null, so
         * callers must handle a missing role.
         */
        public static Role getRole(String role) {
            for (Role item : Role.values()) {
                if (Strings.equalsIgnoreCase(item.name(), role)) {
                    return (item);
                }
            }
            return (null);
        }
    }

    private String avatar;

    private String displayName;

    private String email;

    private String mobile;

    private String notifierUserId;

    private PaperSlipSetting paperSlipSetting;

    private String pinyin;

    private String realname;

    /**
     * Null until setRole is called, and Role.getRole can also hand back null for an unknown name.
     */
    private Role role;

    private String school;

    /**
     * Primitive, so it reads false until set.
     */
    private boolean speakableInClassroom;

    /**
     * Boxed, so null can stand for a count that was never set, apart from a count of zero.
     */
    private Integer topicSpeakCount;

    private String username;

    private String verifyMessage;

    public UserView() {
    }

    /**
     * Passes the id to the ViewObject constructor; the no-arg form leaves it to that class's
     * default.
     */
    public UserView(String id) {
        super(id);
    }

    public String getAvatar() {
        return (avatar);
    }

    public String getDisplayName() {
        return (displayName);
    }

    public String getEmail() {
        return (email);
    }

    public String getMobile() {
        return (mobile);
    }

    public String getNotifierUserId() {
        return (notifierUserId);
    }

    public PaperSlipSetting getPaperSlipSetting() {
        return (paperSlipSetting);
    }

    public String getPinyin() {
        return (pinyin);
    }

    public String getRealname() {
        return (realname);
    }

    public Role getRole() {
        return (role);
    }

    public String getSchool() {
        return (school);
    }

    public Integer getTopicSpeakCount() {
        return (topicSpeakCount);
    }

    public String getUsername() {
        return (username);
    }

    public String getVerifyMessage() {
        return (verifyMessage);
    }

    public boolean isSpeakableInClassroom() {
        return (speakableInClassroom);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNotifierUserId(String notifierUserId) {
        this.notifierUserId = notifierUserId;
    }

    public void setPaperSlipSetting(PaperSlipSetting paperSlipSetting) {
        this.paperSlipSetting = paperSlipSetting;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSpeakableInClassroom(boolean speakableInClassroom) {
        this.speakableInClassroom = speakableInClassroom;
    }

    public void setTopicSpeakCount(Integer topicSpeakCount) {
        this.topicSpeakCount = topicSpeakCount;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }
}
