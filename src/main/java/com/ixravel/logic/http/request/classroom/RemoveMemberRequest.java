package com.ixravel.logic.http.request.classroom;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Removes a member from a class; roleType says in which role (teacher, parent, ...) the member is
 * removed.
 */
public class RemoveMemberRequest extends AbstractRequest {
    private String classroomId;
    private String memberId;
    private String roleType;

    public RemoveMemberRequest(String classroomId, String memberId, String roleType) {
        this.classroomId = classroomId;
        this.memberId = memberId;
        this.roleType = roleType;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public String getMemberId() {
        return memberId;
    }
}
