/*
 * Assigns a display name to a friend id, with an optional classroom id. validate requires a
 * non-blank friend id and display name but does not check the classroom id.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class SetFriendNameRequest  implements Request, Validatable{

	private String	classroomId;
	private String	displayName;
	private String	friendId;
	
	public String getClassroomId() {
		return classroomId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getFriendId() {
		return friendId;
	}
	
	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	@Override
	public void validate() {
		// The friend id is checked first, so when both fields are missing and this check throws,
		// its message is the one reported.
		Validates.notBlank(friendId, "必须题共用好友id");
		Validates.notBlank(displayName, "必须输入显示名");
	}
}
