/*
 * Reports whether a matching child exists, along with a mobile, relationship and user id.
 */
package org.ixnozo.blackboard.protocol.response;

public class CheckChildNameResponse implements Response {

	private static final long serialVersionUID = 4634501223848922328L;

	private String mobile;
	private String relationship;
	private String userId;
	/**
	 * False by default, and the string fields stay null until set, so a fresh instance reads as
	 * not found.
	 */
	private boolean exist;

	public String getMobile() {
		return mobile;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
