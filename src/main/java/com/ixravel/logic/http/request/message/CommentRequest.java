/*
 * Carries a comment on a homework item: the homework, commented and result ids, plus text and
 * optional images, audio and video. The media are exposed through the MessageContentable getters,
 * so they can be handled like other message content.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

public class CommentRequest extends AbstractRequest implements MessageContentable {
	private String homeworkId;
	private String commentedId;
	private String resultId;
	private String content;
	/**
	 * No default is set, so getImages returns null until setImages is called.
	 */
	private List<Image> images;
	private Audio audio;
	private Video video;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getCommentedId() {
		return commentedId;
	}

	public void setCommentedId(String commentedId) {
		this.commentedId = commentedId;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	/**
	 * NOTE 以下为MessageContentable接口实现。
	 */

	@Override
	public Video getVideo() {
		return video;
	}

	@Override
	public List<Image> getImages() {
		return images;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	/**
	 * Always returns null because this request keeps no attachments field, so code reading
	 * MessageContentable gets null for a comment.
	 */
	@Override
	public List<MessageAttachment> getAttachments() {
		return null;
	}
}
