/*
 * Extends the create-classroom request with the id of the classroom to change.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.helper.Validates;

public class UpdateClassroomRequest extends CreateClassroomRequest {

	private String classroomId;

	public String getClassroomId() {
		return classroomId;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	@Override
	public void validate() {
		// The parent's checks run before the classroomId check.
		super.validate();
		Validates.notEmpty(this.classroomId, "必须提供班级id");
	}

}
