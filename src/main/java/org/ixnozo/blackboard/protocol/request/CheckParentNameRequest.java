/*
 * Carries a parent's name and a classroom id for a name check in that classroom; validate requires
 * the name first, then the classroom id, both through notBlank.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class CheckParentNameRequest implements Request, Validatable {
	private static final long serialVersionUID = 1L;
	private String classroomId;
	private String parentName;

	public String getClassroomId() {
		return classroomId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	@Override
	public void validate() {
		Validates.notBlank(getParentName(), "必须输入家长姓名");
		Validates.notBlank(getClassroomId(), "必须输入班级id");
	}

}
