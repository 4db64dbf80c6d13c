/*
 * Returns two lists of users, those asking to join and those asking to quit.
 */
package org.ixnozo.blackboard.protocol.response;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.UserView;

public class AduitUserResponse implements Response {
	
	private static final long serialVersionUID = 578070149295019208L;

	/**
	 * Both lists start empty, so the getters return non-null unless a setter was given null.
	 */
	private List<UserView> applyJoin = new ArrayList<UserView>();
	private List<UserView> applyQuit = new ArrayList<UserView>();
	
	public List<UserView> getApplyJoin() {
		return applyJoin;
	}
	public List<UserView> getApplyQuit() {
		return applyQuit;
	}
	public void setApplyJoin(List<UserView> applyJoin) {
		this.applyJoin = applyJoin;
	}
	public void setApplyQuit(List<UserView> applyQuit) {
		this.applyQuit = applyQuit;
	}
	

}
