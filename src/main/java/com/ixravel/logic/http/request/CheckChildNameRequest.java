/*
 * Request about a child's name within one classroom. validate requires both the child name and the
 * classroom id to be non-blank.
 */
package com.ixravel.logic.http.request;

import com.ixravel.commons.Preconditions;

public class CheckChildNameRequest extends AbstractRequest {

	private static final long serialVersionUID = 1L;
	
	private String childName;
	private String classroomId;
	
	public String getChildName() {
		return childName;
	}
	public void setChildName(String childName) {
		this.childName = childName;
	}
	public String getClassroomId() {
		return classroomId;
	}
	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}
	
	@Override
	public void validate() throws IllegalArgumentException {
		// The child name is checked before the classroom id. The messages say that the child's
		// name and the classroom id must be entered.
		Preconditions.checkNotBlank(getChildName(), "必须输入孩子姓名");
		Preconditions.checkNotBlank(getClassroomId(), "必须输入班级id");
	}
}
