/*
 * Holds one activity registration as plain fields. These are the ids of the registering user and
 * the activity, the student's name, school, grade and class, the teacher's name, a mobile number
 * and a numeric kind of registration.
 */
package com.ixravel.logic.model.world;

/**
 * Registration of a student for an activity: who registers, the student's name, school, grade and
 * class, the teacher's name and mobile, and the kind of registration. Sent as JSON through Gson.
 */
public class ActivityApply {

    /**
     * No field has a default value. The string fields are null and type is 0 until their setters
     * run.
     */
    private String userId;
    private String activityId;
    private String userName;
    private String school;
    private String grade;
    private String classroom;
    private String teacherName;
    private String mobile;
    /**
     * The kind of registration is a bare int. This class neither limits its values nor gives them
     * names.
     */
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
