/*
 * Holds a classroom id and a mobile number for the unregistered-user removal call, with no
 * validate() override defined here.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.logic.http.request.AbstractRequest;

public class RemoveUnregisterUserRequest extends AbstractRequest {
    /**
     * The empty-string defaults are always replaced by the only constructor, so null arguments end
     * up stored as null.
     */
    private String classroomId = "";
    private String mobile = "";

    public RemoveUnregisterUserRequest(String classroomId, String mobile) {
        this.classroomId = classroomId;
        this.mobile = mobile;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
