/*
 * Holds one agree or reject decision on quitting for many members of one classroom, with the same
 * fields, defaults and check order as the batch join audit request.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class BatchAuditQuitClassroomRequest implements Request, Validatable {
	private List<String> members = new ArrayList<String>();
	private String classroomId;
	private boolean agree;

	public BatchAuditQuitClassroomRequest() {
	}

	public BatchAuditQuitClassroomRequest(String classroomId, List<String> members, boolean agree) {
		super();
		this.classroomId = classroomId;
		this.members = members;
		this.agree = agree;
	}

	public String getClassroomId() {
		return classroomId;
	}

	public List<String> getMembers() {
		return members;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@Override
	public void validate() {
		Validates.notBlank(getClassroomId(), "必须提供加入班级id");
		// Members go through notNull rather than the notEmpty used in BulkJoinClassroomRequest, so
		// the list's size is not part of this check.
		Validates.notNull(getMembers(), "必须提供班级成员");
	}

}
