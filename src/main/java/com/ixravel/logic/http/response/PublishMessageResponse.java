/*
 * Holds what a publish call returns: a single message, its history view and a message list. All
 * three are null until set, and nothing here parses them or links one to another.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.HistoryMessage;
import com.ixravel.logic.model.Message;

import java.util.List;

public class PublishMessageResponse extends HttpResponseData {

	private Message messageView;
	private HistoryMessage historyView;

	private List<Message> messageViews;
	
	public List<Message> getMessageViews() {
		return messageViews;
	}

	public void setMessageViews(List<Message> messageViews) {
		this.messageViews = messageViews;
	}

	public HistoryMessage getHistoryView() {
		return historyView;
	}

	public void setHistoryView(HistoryMessage historyView) {
		this.historyView = historyView;
	}

	public Message getMessageView() {
		return messageView;
	}

	public void setMessageView(Message messageView) {
		this.messageView = messageView;
	}

}
