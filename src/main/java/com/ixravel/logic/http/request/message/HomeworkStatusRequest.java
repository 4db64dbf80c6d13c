/*
 * Carries a homework id, a result id, a status string, the review text and one audio, all through
 * plain accessors. Through MessageContentable it offers only the audio for upload. getVideo,
 * getImages and getAttachments return null, so code reading them must handle null rather than an
 * empty list.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * Sets the status of a homework result (Pass, Review), a review with the teacher's text and voice;
 * the voice is uploaded first.
 */
public class HomeworkStatusRequest extends AbstractRequest implements MessageContentable {

	private String homeworkId;
	private String resultId;
	/**
	 * Free text with no check in this class, so the allowed status values are not enforced here.
	 */
	private String status;
	private String content;
	private Audio audio;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	@Override
	public Video getVideo() {
		return null;
	}

	@Override
	public List<Image> getImages() {
		return null;
	}

	@Override
	public List<MessageAttachment> getAttachments() {
		return null;
	}
}
