/*
 * Request naming the receiver's id and the note's text, checked by validate before it is handled.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

/**
 * A private note (paper slip) to one receiver.
 */
public class SendPaperSlipRequest implements Request, Validatable {

	private String receiver;
	private String content;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void validate() {
		// Only the receiver is checked: a null or empty receiver throws IllegalArgumentException;
		// content is not examined here.
		Validates.notEmpty(receiver, "必须提供接收人");
	}
}
