/*
 * Describes a classroom to create, with an optional badge and a manager name; validate requires
 * the name and accepts only BUILTIN or CUSTOM when a badge type is set.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;

public class CreateClassroomRequest implements Request, Validatable {
	public final static String BADGE_TYPE_BUILTIN = "BUILTIN";
	public final static String BADGE_TYPE_CUSTOM = "CUSTOM";

	private String badgeId;
	private String badgeType;
	private String managerName;
	private String name;

	public String getBadgeId() {
		return badgeId;
	}

	public String getBadgeType() {
		return badgeType;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getName() {
		return name;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public void setBadgeType(String badgeType) {
		this.badgeType = badgeType;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void validate() {
		Validates.notBlank(getName(), "必须提供班级名称");
		// Unlike name, badgeType may be null or blank; a non-blank value like "OTHER" matches
		// neither constant and throws IllegalArgumentException, while badgeId and managerName are
		// not checked at all.
		if (Strings.isNotBlank(badgeType)) {
			if (!Strings.equals(badgeType, BADGE_TYPE_BUILTIN) && !Strings.equals(badgeType, BADGE_TYPE_CUSTOM)) {
				throw new IllegalArgumentException("错误的班徽类型");
			}
		}
	}
}
