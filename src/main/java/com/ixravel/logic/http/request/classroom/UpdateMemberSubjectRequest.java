/*
 * Carries a class id, a user id and a subject, fixed at construction because the class has no
 * setters, so each change needs a new request object.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Sets the subject a teacher teaches in a class.
 */
public class UpdateMemberSubjectRequest extends AbstractRequest {

    private String classroomId;
    private String userId;
    private String subject;

    public UpdateMemberSubjectRequest(String classroomId, String userId, String subject) {
        this.classroomId = classroomId;
        this.userId = userId;
        this.subject = subject;
    }
}
