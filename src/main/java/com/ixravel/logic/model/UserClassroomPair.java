/*
 * Ties one user id to one classroom id as a small mutable value. Both ids start as "", and the
 * two-argument constructor sets them together.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * A user in one class.
 */
public class UserClassroomPair implements Serializable {

    private String userId = "";
    private String classroomId = "";

    public UserClassroomPair() {
    }

    /**
     * Stores the arguments as given, so a null argument replaces the "" default.
     */
    public UserClassroomPair(String userId, String classroomId) {
        this.userId = userId;
        this.classroomId = classroomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }
}
