/*
 * Describes a request to join a classroom: a classroom id, an optional message and display name,
 * plus a child name and a Relationship value. Relationship is an enum pairing a stored code with a
 * Chinese display label. validate checks only that the classroom id is non-blank, so child name,
 * relationship, message and display name may all be absent.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class JoinClassroomRequest implements Request, Validatable {
	
	/**
	 * Each constant's value equals its own name (for example, MOTHER has value "MOTHER"), and desc
	 * holds the label. Both have public setters, and each enum constant is a single shared
	 * instance, so a setter call changes what every holder of that constant sees.
	 */
	public static enum Relationship {
		FATHER("FATHER", "爸爸"), MOTHER("MOTHER", "妈妈"), GRANDFATHER("GRANDFATHER", "爷爷"), GRANDMOTHER(
			"GRANDMOTHER",
			"奶奶"), MATERNALGRANDFATHER("MATERNALGRANDFATHER", "外公"), MATERNALGRANDMOTHER("MATERNALGRANDMOTHER", "外婆"),
			OTHER("OTHER", "其它");
		
		private String	desc;
		private String	value;
		
		private Relationship(String value, String desc) {
			this.setValue(value);
			this.setDesc(desc);
		}
		
		public String getDesc() {
			return desc;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setDesc(String desc) {
			this.desc = desc;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	private static final long	serialVersionUID	= 1L;
	private String				childName;
	private Relationship		relationship;
	private String				classroomId;
	private String				message;
	private String				displayName;
	
	public JoinClassroomRequest() {}
	
	public JoinClassroomRequest(String classroomId, String message, String displayName) {
		this.classroomId = classroomId;
		this.message = message;
		this.displayName = displayName;
	}
	
	public String getChildName() {
		return childName;
	}
	
	public String getClassroomId() {
		return classroomId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Relationship getRelationship() {
		return relationship;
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
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setRelationship(Relationship relationship) {
		this.relationship = relationship;
	}
	
	@Override
	public void validate() {
		Validates.notBlank(getClassroomId(), "必须提供加入班级id");
	}
	
}
