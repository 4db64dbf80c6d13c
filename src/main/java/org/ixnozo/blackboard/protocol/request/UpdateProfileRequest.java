package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;

/**
 * Changes the user's real name and school; a value left null is not changed.
 */
public class UpdateProfileRequest implements Request, Validatable {

	private String realname;
	private String school;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	@Override
	public void validate() {
		// either value may be left out
	}
}
