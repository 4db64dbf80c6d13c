/*
 * Request carrying the reply text, which validate rejects when it is missing.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

/**
 * A reply posted to a discussion topic.
 */
public class PublishOpinionRequest implements Request, Validatable {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void validate() {
		// notEmpty throws IllegalArgumentException for null or zero-length content, but
		// whitespace-only text passes.
		Validates.notEmpty(content, "必须填写回复内容");
	}
}
