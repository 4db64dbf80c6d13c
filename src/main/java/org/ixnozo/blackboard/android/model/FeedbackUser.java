/*
 * A User extended with child details, a total speak count, participation flags and a per-person
 * receipt response. The copying constructor seeds the User fields it names from an existing user.
 * The extra fields keep their defaults (false, null, 0) until their setters are called. The
 * no-argument constructor leaves every field at its default.
 */
package org.ixnozo.blackboard.android.model;

import com.ixravel.logic.http.response.MessageReceiptPersonalResponse;
import com.ixravel.logic.model.User;

/**
 * 一个记录的接收人，带有小孩信息
 */
public class FeedbackUser extends User {

    private boolean firstParticipate;
    private String childName;
    private String childUserId;
    private int totalSpeakCount;

    private boolean isParticipateActivity;   // 几个跟反馈相关的字段;

    /**
     * Stays null until setPersonalResponse is called; no constructor fills it.
     */
    private MessageReceiptPersonalResponse personalResponse;

    /**
     * Only the fields set here are taken from the source, including its id. Any other User field
     * keeps its default value. The child, count, flag and response fields must be filled
     * afterwards through their setters.
     */
    public FeedbackUser(User user) {
        this.setSubject(user.getSubject());
        this.setClassroomRole(user.getClassroomRole());
        this.setUserType(user.getUserType());
        this.setTopicSpeakCount(user.getTopicSpeakCount());
        this.setUsername(user.getUsername());
        this.setRealname(user.getRealname());
        this.setEmail(user.getEmail());
        this.setMobile(user.getMobile());
        this.setRole(user.getRole());
        this.setAvatar(user.getAvatar());
        this.setPinyin(user.getPinyin());
        this.setSchool(user.getSchool());
        this.setNotifierUserId(user.getNotifierUserId());
        this.setVerifyMessage(user.getVerifyMessage());
        this.setDisplayName(user.getDisplayName());
        this.setPaperSlipSetting(user.getPaperSlipSetting());
        this.setSpeakableInClassroom(user.isSpeakableInClassroom());
        this.setId(user.getId());
        this.setAddress(user.getAddress());
    }

    public FeedbackUser() {
    }

    public boolean isFirstParticipate() {
        return firstParticipate;
    }

    public void setFirstParticipate(boolean firstParticipate) {
        this.firstParticipate = firstParticipate;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildUserId() {
        return childUserId;
    }

    public void setChildUserId(String childUserId) {
        this.childUserId = childUserId;
    }

    public int getTotalSpeakCount() {
        return totalSpeakCount;
    }

    public void setTotalSpeakCount(int totalSpeakCount) {
        this.totalSpeakCount = totalSpeakCount;
    }

    public MessageReceiptPersonalResponse getPersonalResponse() {
        return personalResponse;
    }

    public void setPersonalResponse(MessageReceiptPersonalResponse personalResponse) {
        this.personalResponse = personalResponse;
    }

    public boolean isParticipateActivity() {
        return isParticipateActivity;
    }

    public void setParticipateActivity(boolean participateActivity) {
        isParticipateActivity = participateActivity;
    }
}
