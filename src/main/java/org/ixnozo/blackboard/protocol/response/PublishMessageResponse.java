/*
 * Returns the view of a published message together with its history view.
 */
package org.ixnozo.blackboard.protocol.response;

import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;

public class PublishMessageResponse implements Response {

	private static final long serialVersionUID = 4634501223848922328L;

	/**
	 * Both views are null until set; they are independent fields, so one may be filled without the
	 * other.
	 */
	private HistoryView historyView;
	private MessageView messageView;

	public HistoryView getHistoryView() {
		return historyView;
	}

	public MessageView getMessageView() {
		return messageView;
	}

	public void setHistoryView(HistoryView historyView) {
		this.historyView = historyView;
	}

	public void setMessageView(MessageView messageView) {
		this.messageView = messageView;
	}

}
