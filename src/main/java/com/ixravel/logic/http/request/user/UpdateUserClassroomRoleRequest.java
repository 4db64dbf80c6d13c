/*
 * Can be built empty and filled through setters, or built with class, role, user and subject in
 * one call. The verification code is set separately with setCode in both cases. The subject has a
 * getter but no setter, so only the four-argument constructor can give it a value.
 */
package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Classroom;

/**
 * Gives a user of a class a role there (a teacher, with the subject taught, or the manager, which
 * needs the class's verification code).
 */
public class UpdateUserClassroomRoleRequest extends AbstractRequest {

    private String classroomId;
    private Classroom.Role role;
    private String userId;
    private String subject;
    /**
     * Null unless setCode is called, because neither constructor sets it.
     */
    private String code;

    public UpdateUserClassroomRoleRequest() {
    }

    public UpdateUserClassroomRoleRequest(String classroomId, Classroom.Role role, String userId, String subject) {
        this.classroomId = classroomId;
        this.role = role;
        this.userId = userId;
        this.subject = subject;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public Classroom.Role getRole() {
        return role;
    }

    public void setRole(Classroom.Role role) {
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubject() {
        return subject;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
