/*
 * Holds login credentials together with a device token, device type and transport protocol. The
 * three-argument constructor fills in a blank device token from the username. validate then
 * requires the username, password and token to be non-blank, and the type and protocol to be
 * non-null.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;
import welvevio.notifier.protocol.model.Device.Type;
import welvevio.notifier.protocol.model.Protocol;

public class LoginRequest implements Request, Validatable {
	
	private String deviceToken;
	
	/**
	 * Defaults to ANDROID, as protocol defaults to TCP, so the two notNull checks fail only after
	 * an explicit setter call with null.
	 */
	private Type deviceType = Type.ANDROID;
	
	private String password;
	
	private Protocol protocol = Protocol.TCP;
	
	private String username;
	
	public LoginRequest() {
	}
	
	public LoginRequest(String username, String password, String deviceToken) {
		this.username = username;
		this.password = password;
		this.deviceToken = deviceToken;
		// A blank token is replaced: for example, user "alice" gets "ANDROID_alice". The
		// no-argument constructor skips this step, leaving the token null until it is set.
		if (Strings.isBlank(this.deviceToken)) {
			this.deviceToken = "ANDROID_" + username;
		}
	}
	
	public String getDeviceToken() {
		return deviceToken;
	}
	
	public Type getDeviceType() {
		return deviceType;
	}
	
	public String getPassword() {
		return password;
	}
	
	public Protocol getProtocol() {
		return protocol;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public void setDeviceType(Type deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	@Override
	public void validate() {
		Validates.notBlank(getUsername(), "必须输入用户名");
		Validates.notBlank(getPassword(), "必须输入密码");
		Validates.notBlank(getDeviceToken(), "必须提供设备号");
		Validates.notNull(getProtocol(), "必须提供协议类型");
		Validates.notNull(getDeviceType(), "必须提供设备类型");
	}
}
