/*
 * Returns a list of classrooms and a list of users together.
 */
package org.ixnozo.blackboard.protocol.response;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;

public class InviteClassroomsAndMembersResponse implements Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither list is initialised, so both getters return null until the matching setter runs, and
	 * nothing can be appended before that.
	 */
	private List<ClassroomView> classroomList;
	private List<UserView> memberList;

	public List<ClassroomView> getClassroomList() {
		return classroomList;
	}

	public List<UserView> getMemberList() {
		return memberList;
	}

	public void setClassroomList(List<ClassroomView> classroomList) {
		this.classroomList = classroomList;
	}

	public void setMemberList(List<UserView> memberList) {
		this.memberList = memberList;
	}

}
