/*
 * Requests removal of private chat messages, revoking or deleting them according to Type, given
 * the chat id and a list of message maps.
 */
package com.ixravel.logic.http.request.privatechat;

import com.ixravel.logic.http.request.AbstractRequest;

import java.util.List;
import java.util.Map;

public class RemovePrivateChatMessageRequest extends AbstractRequest {
	private String chattingId;
	private List<Map> messagesWithTime;
	private Type type;

	public RemovePrivateChatMessageRequest(String chattingId,
			List<Map> messagesWithTime, Type type) {
		this.chattingId = chattingId;
		this.messagesWithTime = messagesWithTime;
		this.type = type;
	}

	public static enum Type {
		REVOKE, DELETE,
	}
}
