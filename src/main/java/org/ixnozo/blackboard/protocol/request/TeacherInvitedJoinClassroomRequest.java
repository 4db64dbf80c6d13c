/*
 * Carries a classroom id, mobile number and name for a teacher's invited join, and checks the ids
 * before use.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.helper.Validates;
import welvevio.rest.protocol.RestRequest;

public class TeacherInvitedJoinClassroomRequest implements RestRequest {
	


	private String classroomId;
	private String mobile;
	private String name;

	public String getClassroomId() {
		return classroomId;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * 获取中文名字
	 * @return
	 */
	public String getName(){
		return name;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	/**
	 * 中文名字
	 * @param name
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * Checks mobile first, then classroomId; name is never checked, so it may still be null after
	 * validate returns.
	 */
	@Override
	public void validate() {
		Validates.notBlank(this.mobile, "必须提供用户手机号");
		Validates.notBlank(this.classroomId, "必须提供班级id");
	}
	
	

}
