/*
 * Carries a registration: mobile, password, activation number and role string, an invitation
 * number for teachers, plus optional real name, subject and grade. The static factories build a
 * parent or teacher request using the matching role constant from Request. @JsonIgnore on isParent
 * and isTeacher keeps Jackson from writing them out as JSON properties. validate requires the four
 * common fields and, when the role matches TEACHER in any letter case, also the invitation number.
 */
package org.ixnozo.blackboard.protocol.request;

import com.fasterxml.jackson.annotation.JsonIgnore;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;

public class RegisterRequest implements Request, Validatable {
	
	/**
	 * Leaves the invitation number unset, which validate allows because the role is PARENT.
	 */
	public static RegisterRequest createParent(String activationNumber, String mobile, String password) {
		RegisterRequest request = new RegisterRequest();
		request.setActivationNumber(activationNumber);
		request.setMobile(mobile);
		request.setPassword(password);
		request.setRole(Request.ROLE_PARENT);
		return request;
	}
	
	/**
	 * The invitation number comes before the activation number and both are Strings, so swapping
	 * the arguments still compiles and silently stores each value in the other field.
	 */
	public static RegisterRequest createTeacher(String invitationNumber,
		String activationNumber,
		String mobile,
		String password) {
		RegisterRequest request = new RegisterRequest();
		request.setInvitationNumber(invitationNumber);
		request.setActivationNumber(activationNumber);
		request.setMobile(mobile);
		request.setPassword(password);
		request.setRole(Request.ROLE_TEACHER);
		
		return request;
	}
	
	private String	activationNumber;
	
	private String	invitationNumber;
	
	private String	mobile;
	
	private String	password;
	
	private String	role;
	
	public String getActivationNumber() {
		return activationNumber;
	}
	
	public String getInvitationNumber() {
		return invitationNumber;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getRole() {
		return role;
	}
	
	@JsonIgnore
	public boolean isParent() {
		// This is a case-sensitive match, while validate compares the teacher role ignoring case.
		// So "teacher" must supply an invitation number, and isTeacher likewise ignores case for it.
		return Strings.equals(role, Request.ROLE_PARENT);
	}
	
	@JsonIgnore
	public boolean isTeacher() {
		return Strings.equalsIgnoreCase(role, Request.ROLE_TEACHER);
	}
	
	public void setActivationNumber(String activationNumber) {
		this.activationNumber = activationNumber;
	}
	
	public void setInvitationNumber(String invitationNumber) {
		this.invitationNumber = invitationNumber;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	@Override
	public void validate() {
		Validates.notBlank(getMobile(), "必须填写手机号码");
		Validates.notBlank(getRole(), "必须提供注册角色");
		Validates.notBlank(getActivationNumber(), "必须提供注册验证码");
		Validates.notBlank(getPassword(), "必须输入密码");
		// The inner call runs only when the invitation number is already blank, so reaching it
		// means that check fails; for example, role "teacher" with no invitation number is
		// rejected.
		if (Strings.equalsIgnoreCase(getRole(), Request.ROLE_TEACHER) && Strings.isBlank(getInvitationNumber())) {
			Validates.notBlank(getInvitationNumber(), "注册为老师必须提供邀请码");
		}
	}

	/**
	 * Optional profile fields: validate ignores them, so they may be null for either role.
	 */
	private String	realname;
	
	private String	subject;
	
	private String	grade;
	
	public String getRealname() {
		return realname;
	}
	
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public void setGrade(String grade) {
		this.grade = grade;
	}
}
