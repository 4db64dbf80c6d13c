package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a topic (a discussion) as a message; the topic carries its members and media.
 */
public class PublishTopicMessageRequest extends PublishMessageRequest {

	private Topic topic;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/** Only the topic's media are uploaded; none without a topic. */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List<MessageContentable> contents = new ArrayList<>();
		if (topic != null) {
			contents.add(topic);
		}
		return contents;
	}
}
