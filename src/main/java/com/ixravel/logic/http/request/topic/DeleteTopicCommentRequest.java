package com.ixravel.logic.http.request.topic;

import com.ixravel.logic.http.request.PublishCommentRequest;

/**
 * Removes a message of a topic, or one comment on it when commentId is set, giving the reason.
 */
public class DeleteTopicCommentRequest extends PublishCommentRequest {

	private String reason;

	public DeleteTopicCommentRequest(String topicId, String messageId, String commentId, String reason) {
		setTopicId(topicId);
		setMessageId(messageId);
		setCommentId(commentId);
		this.reason = reason;
	}

	/** Nothing to check: a removal carries no content. */
	@Override
	public void validate() throws IllegalArgumentException {
	}
}
