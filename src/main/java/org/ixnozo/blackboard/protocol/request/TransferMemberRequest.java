/*
 * Holds the target classroom, a source classroom and the member ids to move; validate checks only
 * the target and the member list, not fromClassroom.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class TransferMemberRequest implements Request, Validatable {

	private String classroom;
	private String fromClassroom;
	/**
	 * Starts as an empty list, and getMembers hands out this same list, so callers can add ids to
	 * it in place.
	 */
	private List<String> members = new ArrayList<String>();

	public String getClassroom() {
		return classroom;
	}

	public String getFromClassroom() {
		return fromClassroom;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	public void setFromClassroom(String fromClassroom) {
		this.fromClassroom = fromClassroom;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@Override
	public void validate() {
		Validates.notBlank(this.classroom, "必须提供目标班级id");
		Validates.notNull(this.members, "必须提供成员");
	}

}
