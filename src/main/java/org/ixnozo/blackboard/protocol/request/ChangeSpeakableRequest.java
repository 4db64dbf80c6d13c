/*
 * Sets whether one user may speak in one classroom; as a RestRequest it validates both ids, while
 * the speakable flag is not checked.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.helper.Validates;
import welvevio.rest.protocol.RestRequest;

public class ChangeSpeakableRequest implements RestRequest {
	private String classroomId;
	/**
	 * Primitive, so a flag that is never set arrives as false rather than null.
	 */
	private boolean speakable;
	private String userId;

	public String getClassroomId() {
		return classroomId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isSpeakable() {
		return speakable;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public void setSpeakable(boolean speakable) {
		this.speakable = speakable;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void validate() {
		Validates.notBlank(classroomId, "必须提供班级id");
		Validates.notBlank(userId, "必须提供用户id");
	}

}
