package org.ixnozo.blackboard.android.features.classroom.model;

import com.ixravel.logic.model.RoomMember;

/**
 * One hit of the contact search: a class member with the class it was found in, and whether it
 * is chosen. Compared by identity, as the search adapter keeps the same objects in its sets.
 */
public class StudentForSearch {
	private String id;
	private String name;
	private String avatar;
	private String classId;
	private String className;
	private boolean selected;
	private RoomMember user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public RoomMember getUser() {
		return user;
	}

	public void setUser(RoomMember user) {
		this.user = user;
	}
}
