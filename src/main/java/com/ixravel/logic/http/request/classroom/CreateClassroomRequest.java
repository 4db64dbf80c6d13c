/*
 * Mutable request for creating a class. Callers fill it through the setters and then call
 * validate. validate is declared to throw IllegalArgumentException and checks only the name, so
 * the teacher's name, school, stage, grade, class number, subject and both badge fields may all be
 * left null.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.commons.Preconditions;
import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Creates a class: its name, the creating teacher's name, school, stage, grade, class number,
 * subject and badge.
 */
public class CreateClassroomRequest extends AbstractRequest {

    private String name;
    private String managerName;
    private String school;
    private String stage;
    private String grade;
    private String classNo;
    private String subject;
    private String badgeType;
    private String badgeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassNo() {
        return classNo;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    /** A class needs a name. */
    @Override
    public void validate() throws IllegalArgumentException {
        // The check applies to name alone; it is the only field this request requires.
        Preconditions.checkNotBlank(name, "必须提供班级名称");
    }
}
