/*
 * Request to join a classroom, carrying the classroom id plus an optional message, display name,
 * child name and relationship. Either constructor may be used. validate() checks only the
 * classroom id, so the other fields may stay null.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.commons.Preconditions;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Relationship;

public class JoinClassroomRequest extends AbstractRequest {

    private static final long serialVersionUID = 1L;
    private String classroomId;
    private String message;
    private String displayName;
    private String childName;
    private Relationship relationship;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }


    /**
     * Leaves every field null, so setClassroomId must be called before validate() can pass.
     */
    public JoinClassroomRequest() {

    }

    /**
     * Sets the three basic join fields; childName and relationship still need their own setters.
     */
    public JoinClassroomRequest(String classroomId, String message, String displayName) {
        this.classroomId = classroomId;
        this.message = message;
        this.displayName = displayName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void validate() throws IllegalArgumentException {
        // A null or blank classroom id fails here, and no other field is validated.
        Preconditions.checkNotBlank(getClassroomId(), "必须提供加入班级id");
    }
}
