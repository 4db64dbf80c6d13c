/*
 * A page of message history built on PagingView's paging fields. setMessages copies the given list
 * and sorts the copy.
 */
package org.ixnozo.blackboard.protocol.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryView extends PagingView {

	private List<MessageView> messages = new ArrayList<MessageView>();

	public List<MessageView> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageView> messages) {
		// Copying leaves the caller's list unsorted and untouched, and a null argument throws
		// here. For scores 3, 9 and 5, the stored order becomes 9, 5, 3.
		this.messages = new ArrayList<MessageView>(messages);

		// highest score first
		Collections.sort(this.messages, new Comparator<MessageView>() {

			@Override
			public int compare(MessageView a, MessageView b) {
				return Long.valueOf(b.getScore()).compareTo(Long.valueOf(a.getScore()));
			}
		});
	}
}
