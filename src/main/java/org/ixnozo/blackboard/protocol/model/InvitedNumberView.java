package org.ixnozo.blackboard.protocol.model;

/**
 * A teacher's invitation code and what it is for.
 */
public class InvitedNumberView extends ViewObject {

	private String number;
	private String description;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
