/*
 * Classroom-creation request extended with the id of the classroom being updated.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.commons.Preconditions;

public class UpdateClassroomRequest extends CreateClassroomRequest {
    private String classroomId;

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    @Override
    public void validate() throws IllegalArgumentException {
        // Runs the inherited checks first, so their failures come before the id check.
        super.validate();
        Preconditions.checkNotEmptyString(classroomId, "必须提供班级id");
    }
}
