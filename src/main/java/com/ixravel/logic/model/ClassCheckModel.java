/*
 * Plain holder for a classroom id, its member count and its last update time.
 */
package com.ixravel.logic.model;

public class ClassCheckModel {

    private String classroomId;
    private int memberNum;
    private long lastUpdateTime;

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }
}
