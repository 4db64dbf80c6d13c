/*
 * Sets how a user appears in a classroom, with a display name, child name, relationship and owner
 * flag, keyed by classroom id and user id. validate requires only those two ids, so every display
 * field may be null.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class SetClassroomDisplayNameRequest implements Request, Validatable {
	
	private static final long	serialVersionUID	= 1L;
	private String			childName;
	
	private String			classroomId;
	
	private String			displayName;
	
	/**
	 * A primitive boolean, so it is false when never set.
	 */
	private boolean			owner;
	
	/**
	 * A plain String here, not the JoinClassroomRequest.Relationship enum, so any text is
	 * accepted.
	 */
	private String			relationship;
	
	private String			userId;
	
	public String getChildName() {
		return childName;
	}
	
	public String getClassroomId() {
		return classroomId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getRelationship() {
		return relationship;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public boolean isOwner() {
		return owner;
	}
	
	public void setChildName(String childName) {
		this.childName = childName;
	}
	
	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setOwner(boolean owner) {
		this.owner = owner;
	}
	
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void validate() {
		Validates.notBlank(getClassroomId(), "必须提供班级id");
		Validates.notBlank(getUserId(), "必须提供用户id");
	}
}
