/*
 * Carries an activation request's mobile number, invitation number and role as a mutable bean;
 * validate checks only the mobile, so invitation number and role may stay null.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class ActivationRequest implements Request , Validatable {
	private String invitationNumber;
	private String role;
	private String mobile;

	public ActivationRequest() {
	}

	/**
	 * Sets only the mobile; invitationNumber and role stay null until their setters run.
	 */
	public ActivationRequest(String mobile) {
		this.mobile = mobile;
	}

	public String getInvitationNumber() {
		return invitationNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRole() {
		return role;
	}

	public void setInvitationNumber(String invitationNumber) {
		this.invitationNumber = invitationNumber;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRole(String role) {
		this.role = role;
	}

	@Override
	public void validate() {
		Validates.notBlank(getMobile(), "必须填写手机号码");
	}
}
