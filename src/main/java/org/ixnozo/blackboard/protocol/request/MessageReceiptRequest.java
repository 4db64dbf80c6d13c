/*
 * Pairs a message id with an attitude string; validate requires only the message id, so the
 * attitude may be null.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class MessageReceiptRequest implements Request, Validatable{

	private String			attitude;
	private String			messageId;

	public String getAttitude() {
		return attitude;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setAttitude(String attitude) {
		this.attitude = attitude;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public void validate() {
		Validates.notEmpty(messageId,"必须提供消息id");
	}
	
}
