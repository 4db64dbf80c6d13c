/*
 * Holds one decision on a request to join a classroom: the classroom id, the member id and whether
 * it is agreed; validate checks the two ids in that order.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class AuditJoinClassroomRequest implements Request, Validatable {
	private String classroomId;
	private String memberId;
	/**
	 * A primitive, so it defaults to false when the no-argument constructor is used and is never
	 * null.
	 */
	private boolean agree;

	public AuditJoinClassroomRequest() {
	}

	public AuditJoinClassroomRequest(String classroomId, String memberId, boolean agree) {
		this.classroomId = classroomId;
		this.memberId = memberId;
		this.agree = agree;
	}

	public String getClassroomId() {
		return classroomId;
	}

	public String getMemberId() {
		return memberId;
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

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@Override
	public void validate() {
		Validates.notBlank(getClassroomId(), "必须提供加入班级id");
		Validates.notBlank(getMemberId(), "必须提供班级成员id");
	}
}
