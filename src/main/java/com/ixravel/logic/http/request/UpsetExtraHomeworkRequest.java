/*
 * Request body that either adds a follow-up message to a homework or removes one, depending on
 * operateType. Its images, audio, video and attachments are exposed through the MessageContentable
 * getters. getAttachments and getAttachements both read the same field. id names the follow-up to
 * delete, and homeworkId names the homework.
 */
package com.ixravel.logic.http.request;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * Adds a follow-up message to a homework (ADD, with its content, uploaded first) or removes one
 * (DELETE, by id).
 */
public class UpsetExtraHomeworkRequest extends AbstractRequest implements MessageContentable {

	/**
	 * The two intended values of operateType. The field is a plain String, so nothing in this
	 * class rejects other values.
	 */
	public static final String ADD = "ADD";
	public static final String DELETE = "DELETE";

	private String operateType;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String id;
	private String homeworkId;
	private String content;
	private List<Image> images;
	private Audio audio;
	private Video video;
	private List<MessageAttachment> attachements;
	private Extras extras;

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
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

	public void setImages(List<Image> images) {
		this.images = images;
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
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public List<MessageAttachment> getAttachements() {
		return attachements;
	}

	public void setAttachements(List<MessageAttachment> attachements) {
		this.attachements = attachements;
	}

	/**
	 * Backed by the same field as getAttachements, so a list given to setAttachements is returned
	 * by both getters.
	 */
	@Override
	public List<MessageAttachment> getAttachments() {
		return attachements;
	}

	public Extras getExtras() {
		return extras;
	}

	public void setExtras(Extras extras) {
		this.extras = extras;
	}
}
