/*
 * Reports which option keys a user voted for.
 */
package org.ixnozo.blackboard.protocol.response;

import java.util.List;

public class UserVoteOptionResponse implements Response {

	@Deprecated
	private String optionKey;

	private List<String> optionKeys;
	private String userId;

	/**
	 * Leaves every field null.
	 */
	public UserVoteOptionResponse() {
	}

	/**
	 * Sets only userId and the deprecated optionKey; optionKeys stays null, so callers reading the
	 * list must set it or handle null.
	 */
	public UserVoteOptionResponse(String userId, String optionKey) {
		this.userId = userId;
		this.optionKey = optionKey;
	}

	public String getOptionKey() {
		return optionKey;
	}

	public List<String> getOptionKeys() {
		return optionKeys;
	}

	public String getUserId() {
		return userId;
	}

	public void setOptionKey(String optionKey) {
		this.optionKey = optionKey;
	}

	public void setOptionKeys(List<String> optionKeys) {
		this.optionKeys = optionKeys;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
