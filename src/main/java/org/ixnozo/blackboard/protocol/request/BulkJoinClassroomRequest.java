/*
 * Asks for members, given by mobile number, to join the classroom found by its code; as a
 * RestRequest it overrides that interface's validate.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.List;

import welvevio.lang.helper.Validates;
import welvevio.rest.protocol.RestRequest;

public class BulkJoinClassroomRequest implements RestRequest {
	private String classroomCode;
	private List<String> members;

	public String getClassroomCode() {
		return classroomCode;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setClassroomCode(String classroomCode) {
		this.classroomCode = classroomCode;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@Override
	public void validate() {
		Validates.notBlank(classroomCode, "必须提供班级号");
		// Uses notEmpty on the list, unlike the batch audit requests, which only use notNull.
		Validates.notEmpty(members, "必须提供成员手机号");
	}

}
