/*
 * Names a classroom to leave, with an optional message; validate requires a non-blank classroom
 * id.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class QuitClassroomRequest implements Request, Validatable {
	
	/**
	 * The only field validate inspects; the message may be null.
	 */
	private String classroomId;
	
	private String message;
	
	public QuitClassroomRequest() {
	}
	
	public QuitClassroomRequest(String classroomId, String message, String extra) {
		this.classroomId = classroomId;
		this.message = message;
	}
	
	public String getClassroomId() {
		return classroomId;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	public void validate() {
		Validates.notBlank(getClassroomId(), "必须提供加入班级id");
	}
}
