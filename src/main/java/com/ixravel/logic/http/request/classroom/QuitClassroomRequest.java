/*
 * Request to leave a classroom with an optional reason and user id; only the classroom id is
 * validated.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.commons.Preconditions;
import com.ixravel.logic.http.request.AbstractRequest;

public class QuitClassroomRequest extends AbstractRequest {

    private String cid;
    private String reason;
    private String uid;

    /**
     * The accessor names differ from the fields: getMessage and setMessage read and write reason,
     * and getClassroomId and setClassroomId read and write cid.
     */
    public String getMessage() {
        return reason;
    }

    public void setMessage(String reason) {
        this.reason = reason;
    }

    public String getClassroomId() {
        return cid;
    }

    public void setClassroomId(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void validate() throws IllegalArgumentException {
        Preconditions.checkNotBlank(getClassroomId(), "必须提供加入班级id");
    }
}
