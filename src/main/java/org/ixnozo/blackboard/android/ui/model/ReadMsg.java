/*
 * Row model pairing a user with an int type and a ding flag. It is built through either
 * constructor and changed through plain setters.
 */
package org.ixnozo.blackboard.android.ui.model;

import org.ixnozo.blackboard.protocol.model.UserView;

//已读未读
public class ReadMsg{
	private int type;
	private UserView user;
	private boolean ding;

	/**
	 * This constructor leaves ding false by Java's default.
	 */
	public ReadMsg(int type, UserView user) {
		super();
		this.type = type;
		this.user = user;
	}
	
	public ReadMsg(int type, boolean ding, UserView user) {
		super();
		this.type = type;
		this.user = user;
		this.ding = ding;
	}
	
	public boolean getDing() {
		return ding;
	}
	
	public int getType() {
		return type;
	}
	
	public UserView getUser() {
		return user;
	}
	
	public void setDing(boolean ding) {
		this.ding = ding;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setUser(UserView user) {
		this.user = user;
	}
	
	
}
