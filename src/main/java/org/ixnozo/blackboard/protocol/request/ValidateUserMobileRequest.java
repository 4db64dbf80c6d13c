/*
 * Pairs a mobile number with the id of the user it is to be checked against.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class ValidateUserMobileRequest implements Request, Validatable{

	private static final long serialVersionUID = 1L;
	
	private String mobile;
	private String userId; // 要验证的目标用户id
	
	public String getMobile() {
		return mobile;
	}
	public String getUserId() {
		return userId;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public void validate() {
		// Reads through the getters, so a subclass overriding them changes what is checked; mobile
		// is checked before userId.
		Validates.notBlank(this.getMobile(), "必须提供手机号码");
		Validates.notBlank(this.getUserId(), "必须提供用户id");
	}
	

}
