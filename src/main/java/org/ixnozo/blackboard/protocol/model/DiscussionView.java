/*
 * Bean for a discussion group: its name, a manager and a member list. The id constructor passes
 * the id to ViewObject; the no-argument one leaves every field null.
 */
package org.ixnozo.blackboard.protocol.model;

import java.util.List;

public class DiscussionView extends ViewObject {

	private UserView manager;
	private List<UserView> members;
	private String name;

	public DiscussionView() {

	}

	public DiscussionView(String id) {

		super(id);
	}

	public UserView getManager() {
		return manager;
	}

	public List<UserView> getMembers() {
		return members;
	}

	public String getName() {
		return name;
	}

	public void setManager(UserView manager) {
		this.manager = manager;
	}

	public void setMembers(List<UserView> members) {
		this.members = members;
	}

	public void setName(String name) {
		this.name = name;
	}
}
