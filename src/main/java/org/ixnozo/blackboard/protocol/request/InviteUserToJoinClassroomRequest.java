/*
 * Carries the fields for inviting a user into a classroom: a classroom number, mobile, display
 * name, code, invitation number, password and role. The accessors read and write fields directly,
 * and validate requires only the number, mobile and display name to be non-blank, leaving code,
 * invitation number, password and role unchecked.
 */
package org.ixnozo.blackboard.protocol.request;

import org.ixnozo.blackboard.protocol.model.UserView.Role;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class InviteUserToJoinClassroomRequest implements Request, Validatable {
	
	private String					code;
	
	private String					displayName;
	
	private String					invitationNumber;
	
	private String					mobile;
	
	private String					number;
	
	private String					password;
	
	/**
	 * Defaults to PARENT, so a request whose role is never set carries PARENT; a setRole(null)
	 * call clears it, and validate does not look at the role.
	 */
	private Role					role		= Role.PARENT;
	
	public String getCode() {
		return code;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getInvitationNumber() {
		return invitationNumber;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public String getNumber() {
		return number;
	}
	
	public String getPassword() {
		return password;
	}
	
	public Role getRole() {
		return role;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setInvitationNumber(String invitationNumber) {
		this.invitationNumber = invitationNumber;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setRole(Role role) {
		this.role = role;
	}
	
	@Override
	public void validate() {
		Validates.notBlank(getNumber(), "必须填写班级号");
		Validates.notBlank(getMobile(), "必须填写手机号码");
		Validates.notBlank(getDisplayName(), "班级显示名不能为空");
	}
}
