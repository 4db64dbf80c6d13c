/*
 * Names a topic and the member ids to add to it; validate rejects a missing topic id and a member
 * list that is null or empty.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class JoinTopicRequest implements Request, Validatable {
	private String		topicId;
	/**
	 * Starts empty, so a freshly built request fails validate until ids are added or a list is
	 * set.
	 */
	private List<String>	members	= new ArrayList<>();
	
	public List<String> getMembers() {
		return members;
	}
	
	public String getTopicId() {
		return topicId;
	}
	
	public void setMembers(List<String> members) {
		this.members = members;
	}
	
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	
	@Override
	public void validate() {
		Validates.notEmpty(topicId, "必须提供需要加入的晓讨论id");
		Validates.isTrue((members != null && !members.isEmpty()), "必须提供需要加入的成员列表");
	}
}
