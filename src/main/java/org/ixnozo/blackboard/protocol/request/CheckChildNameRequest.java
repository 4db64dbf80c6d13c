/*
 * Carries a child's name and a classroom id for a name check in that classroom; validate requires
 * the name first, then the classroom id, both through notBlank.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class CheckChildNameRequest implements Request, Validatable {
	private static final long serialVersionUID = 1L;
	private String childName;
	private String classroomId;

	public String getChildName() {
		return childName;
	}

	public String getClassroomId() {
		return classroomId;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	@Override
	public void validate() {
		Validates.notBlank(getChildName(), "必须输入孩子姓名");
		Validates.notBlank(getClassroomId(), "必须输入班级id");
	}

}
