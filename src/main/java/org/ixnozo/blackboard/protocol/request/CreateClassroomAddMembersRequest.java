/*
 * Describes a classroom to create together with its member list and a badge; validate requires a
 * name and, only when a badge type is given, that it be one of the two constants.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;

public class CreateClassroomAddMembersRequest implements Request, Validatable {
	/**
	 * The only two badge type values that validate accepts.
	 */
	public final static String BADGE_TYPE_BUILTIN = "BUILTIN";
	public final static String BADGE_TYPE_CUSTOM = "CUSTOM";

	private String badgeId;
	private String badgeType;
	private List<String> classroomIds;
	private String managerName;
	private String name;
	private List<String> users;

	public String getBadgeId() {
		return badgeId;
	}

	public String getBadgeType() {
		return badgeType;
	}

	public List<String> getClassroomIds() {
		return classroomIds;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getName() {
		return name;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public void setBadgeType(String badgeType) {
		this.badgeType = badgeType;
	}

	public void setClassroomIds(List<String> classroomIds) {
		this.classroomIds = classroomIds;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	@Override
	public void validate() {
		Validates.notBlank(getName(), "必须提供班级名称");
		// A null or blank badge type skips the check, so the badge is optional; a value such as
		// "OTHER" matches neither constant and leads to the IllegalArgumentException below, while
		// classroomIds and users are not checked.
		if (Strings.isNotBlank(badgeType)) {
			if (!Strings.equals(badgeType, BADGE_TYPE_BUILTIN) && !Strings.equals(badgeType, BADGE_TYPE_CUSTOM)) {
				throw new IllegalArgumentException("错误的班徽类型");
			}
		}

	}
}
