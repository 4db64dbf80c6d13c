/*
 * Holds one agree or reject decision for many members of one classroom; validate checks the
 * classroom id before the member list.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class BatchAuditJoinClassroomRequest implements Request, Validatable {
	/**
	 * Starts as an empty list, but the three-argument constructor and setMembers store the given
	 * reference as is, so a null or shared list can replace it.
	 */
	private List<String> members = new ArrayList<String>();
	private String classroomId;
	private boolean agree;

	public BatchAuditJoinClassroomRequest() {
	}

	public BatchAuditJoinClassroomRequest(String classroomId, List<String> members, boolean agree) {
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
		Validates.notNull(getMembers(), "必须提供班级成员");
	}

}
