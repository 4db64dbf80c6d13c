package com.ixravel.logic.http.request.classroom;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Changes some settings of a class: name, school, badge, whether it can be found by search
 * (hide), whether joining is closed (locking), stage, grade and class number. Fields left null
 * are not sent and stay as they are.
 */
public class UpdateClassInfoRequest extends AbstractRequest {

    private String classroomId;
    private String name;
    private String school;
    private String badgeId;
    private Boolean hide;
    private Boolean locking;
    private String stage;
    private String grade;
    private String classNo;

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }
}
