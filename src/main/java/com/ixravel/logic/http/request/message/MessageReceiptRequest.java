/*
 * Sends a receipt for one message, naming the message id and a ReceiptAttitude.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.commons.Preconditions;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.ReceiptAttitude;

public class MessageReceiptRequest extends AbstractRequest {
	private String messageId;
	private ReceiptAttitude attitude;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public ReceiptAttitude getAttitude() {
		return attitude;
	}

	public void setAttitude(ReceiptAttitude attitude) {
		this.attitude = attitude;
	}

	/**
	 * Only messageId is required here; attitude is not checked, so it may still be null after
	 * validation passes.
	 */
	@Override
	public void validate() throws IllegalArgumentException {
		Preconditions.checkNotNull(messageId, "必须提供消息id");
	}
}
