/*
 * Carries the current password and the new one for a password change; validate checks the current
 * one first, then the new one, and does not compare the two.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class ChangePasswordRequest implements Request, Validatable {
	private String original;
	private String password;

	public ChangePasswordRequest() {
	}

	public ChangePasswordRequest(String original, String password) {
		this.original = original;
		this.password = password;
	}

	public String getOriginal() {
		return original;
	}

	public String getPassword() {
		return password;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void validate() {
		// No length or strength rule is applied to either field here.
		Validates.notBlank(getOriginal(), "必须输入原始密码");
		Validates.notBlank(getPassword(), "必须输入新密码");
	}
}
