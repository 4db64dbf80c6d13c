/*
 * Names a set of users in one classroom and carries the current user's token.
 */
package com.ixravel.logic.http.request;

import com.ixravel.logic.entity.Myself;

import java.util.List;

public class UsersInClassroomRequest extends AbstractRequest {
	/**
	 * Read from Myself when the object is built, before the constructor body runs, so later token
	 * changes are not seen.
	 */
	private String token = Myself.get().getToken();
	private String classroomId;
	private List<String> userIds;

	public UsersInClassroomRequest(String classroomId, List<String> userIds) {
		super();
		this.classroomId = classroomId;
		this.userIds = userIds;
	}

	public String getToken() {
		return token;
	}

	public String getClassroomId() {
		return classroomId;
	}

	public List<String> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<String> userIds) {
		this.userIds = userIds;
	}

}
