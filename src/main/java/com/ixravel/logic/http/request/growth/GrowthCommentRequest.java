/*
 * Request to comment on a growth record. It carries ids for the commented item, the target, the
 * commenter, the record and the record's author, plus text, images and audio. Images and audio are
 * exposed through MessageContentable, while video and attachments always return null.
 */
package com.ixravel.logic.http.request.growth;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * 评论成长记录
 */
public class GrowthCommentRequest extends AbstractRequest implements MessageContentable {

	/**
	 * Kept separate from targetId and recordId; the class stores each id as given and never
	 * derives one from another.
	 */
	private String commentedId;

	private String targetId;
	private String createBy;
	private String recordId;
	private String content;
	private String recordCreateBy;
	private List<Image> images;
	private Audio audio;

	public String getCommentedId() {
		return commentedId;
	}

	public void setCommentedId(String commentedId) {
		this.commentedId = commentedId;
	}

	public String getRecordCreateBy() {
		return recordCreateBy;
	}

	public void setRecordCreateBy(String recordCreateBy) {
		this.recordCreateBy = recordCreateBy;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public List<Image> getImages() {
		return images;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	/**
	 * There is no video or attachment field, so both of these overrides return null.
	 */
	@Override
	public Video getVideo() {
		return null;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	@Override
	public List<MessageAttachment> getAttachments() {
		return null;
	}
}
