package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

/**
 * Sets a new password with the verification code sent to the user's phone.
 */
public class ChangeNewPasswordRequest implements Request, Validatable {

	private String code;
	private String password;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void validate() {
		Validates.notEmpty(code, "必须提供验证码");
		Validates.notEmpty(password, "必须提供新密码");
	}
}
