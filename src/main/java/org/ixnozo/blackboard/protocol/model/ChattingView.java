/*
 * Bean pairing one chat participant with a message and an unread count; PaperSlipView keeps a list
 * of these as its page of chats. It has only plain getters and setters.
 */
package org.ixnozo.blackboard.protocol.model;

public class ChattingView extends ViewObject {

	private MessageView message;
	private UserView participant;
	private int unread;

	public MessageView getMessage() {
		return message;
	}

	public UserView getParticipant() {
		return participant;
	}

	public int getUnread() {
		return unread;
	}

	public void setMessage(MessageView message) {
		this.message = message;
	}

	public void setParticipant(UserView participant) {
		this.participant = participant;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
