/*
 * Holds published messages, starting as an immutable empty list.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.ListSorter;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishMessageResponseV2 extends HttpResponseData {

	private List<Message> messages = Collections.emptyList();

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		// Copies the list so that sorting leaves the caller's order alone, but the unread count is
		// written onto the shared Message objects. The copy is then ordered newest first, so
		// timestamps 100, 300, 200 become 300, 200, 100.
		this.messages = new ArrayList<Message>(messages);
		for (Message message : messages) {
			if(message.getTopic()!=null){
				message.setUnreadCount(message.getTopic().getUnread());
			}
		}
		ListSorter.sort(this.messages, (lhs, rhs) -> Long.compare(rhs.getTimestamp(), lhs.getTimestamp()));
	}

}
