/*
 * Holds the data a login hands back: user profile fields, two separate tokens and a host with a
 * port.
 */
package org.ixnozo.blackboard.protocol.response;

public class LoginResponse implements Response {

	private static final long serialVersionUID = -1118209059781427978L;

	private String avatar;
	/**
	 * host and port are separate fields; port is an int, so it reads 0 rather than null when never
	 * set.
	 */
	private String host;
	/**
	 * Kept apart from token, so each can be set or read without the other.
	 */
	private String notifierToken;
	private int port;
	private String realname;
	/**
	 * A plain string with no checked set of values.
	 */
	private String role;
	private String school;
	private String token;
	private String userId;

	public String getAvatar() {
		return avatar;
	}

	public String getHost() {
		return host;
	}

	public String getNotifierToken() {
		return notifierToken;
	}

	public int getPort() {
		return port;
	}

	public String getRealname() {
		return realname;
	}

	public String getRole() {
		return role;
	}

	public String getSchool() {
		return school;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setNotifierToken(String notifierToken) {
		this.notifierToken = notifierToken;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
