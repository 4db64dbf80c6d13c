package com.ixravel.logic.http.request;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * A comment on a punch result (a reply when commentedId names the comment answered), with text,
 * voice and pictures, which are uploaded before it is sent.
 */
public class PunchCommentRequest extends AbstractRequest implements MessageContentable {

	private String punchCardId;
	private String resultId;
	private String commentedId;
	private String content;
	private List<Image> images;
	private Audio audio;

	public void setPunchCardId(String punchCardId) {
		this.punchCardId = punchCardId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public void setCommentedId(String commentedId) {
		this.commentedId = commentedId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	@Override
	public Video getVideo() {
		return null;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public List<Image> getImages() {
		return images;
	}

	@Override
	public List<MessageAttachment> getAttachments() {
		return null;
	}
}
