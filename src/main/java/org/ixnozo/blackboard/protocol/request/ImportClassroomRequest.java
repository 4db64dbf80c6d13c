/*
 * Describes a classroom to import: its code, name, manager login and member logins; validate
 * checks them in that order.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class ImportClassroomRequest implements Request, Validatable {
	private String classroomName;
	private String code;
	private String manager;
	/**
	 * No default list, so members is null until setMembers runs.
	 */
	private List<String> members;

	public String getClassroomName() {
		return classroomName;
	}

	public String getCode() {
		return code;
	}

	public String getManager() {
		return manager;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@Override
	public void validate() {
		// Code and name go through notEmpty, while manager and members go through notNull only.
		Validates.notEmpty(code, "必须提供班级号");
		Validates.notEmpty(classroomName, "必须提供班级名称");
		Validates.notNull(manager, "必须提供管理员登录名");
		Validates.notNull(members, "必须提供成员登录名列表");
	}
}
