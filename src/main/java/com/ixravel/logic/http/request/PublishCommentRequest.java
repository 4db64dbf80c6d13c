/*
 * A comment on a message, with text, audio and images exposed as message content. validate needs a
 * message id and either text or an audio that has an id.
 */
package com.ixravel.logic.http.request;

import com.ixravel.commons.Preconditions;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

public class PublishCommentRequest extends AbstractRequest implements MessageContentable {

	private String topicId;
	private String messageId;
	private Audio audio;
	private String content;
	private String target;
	private List<Image> images;
	private String commentId;

	/**
	 * Comments carry no attachments; getVideo below likewise returns null.
	 */
	@Override
	public List<MessageAttachment> getAttachments() {
		return null;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	@Override
	public List<Image> getImages() {
		return images;
	}

	@Override
	public Video getVideo() {
		return null;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		// A null message id fails here, before any content is checked.
		Preconditions.checkNotNull(messageId, "必须提供需要评论的消息id");
		// Images alone do not pass; the comment needs non-blank content or an audio whose id is
		// non-blank. For example, null content with an audio whose id is blank throws.
		if ((audio == null || Preconditions.isBlank(audio.getId())) && Preconditions.isBlank(content)) {
			throw new IllegalArgumentException("必须提供评论内容");
		}
	}
}
