/*
 * Carries a mobile number and the code sent to it for checking, plus which flow the check is for;
 * validate requires the mobile and then the code.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class CheckActivationNumberRequest implements Request, Validatable {

	public static enum Type {
		REGISTER, FORGETPASSWORD
	}

	private String code;
	private String mobile;
	/**
	 * Defaults to REGISTER, so a check for FORGETPASSWORD must set the type; a null set through
	 * setType is not rejected by validate.
	 */
	private Type type = Type.REGISTER;

	public String getCode() {
		return code;
	}

	public String getMobile() {
		return mobile;
	}

	public Type getType() {
		return type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public void validate() {
		Validates.notBlank(getMobile(), "必须输入手机号");
		Validates.notBlank(getCode(), "必须输入验证码");
	}
}
