/*
 * Identifies a member to remove from a classroom, with an optional message. validate requires the
 * classroom id and the member id and never checks the message.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class RemoveMemberRequest implements Request, Validatable {

	private String			classroomId;
	private String			memberId;
	private String			message;

	public String getClassroomId() {
		return classroomId;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMessage() {
		return message;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void validate() {
		// If the classroom id check throws, the member id is not checked, so only the first
		// missing field is reported.
		Validates.notEmpty(classroomId,"必须提供班级id");
		Validates.notEmpty(memberId,"必须提供成员id");
	}
	
}
