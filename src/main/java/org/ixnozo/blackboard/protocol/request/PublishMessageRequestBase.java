/*
 * Holds the content shared by message-publishing requests: title, text, audio, images,
 * attachments, an optional survey, extra key-value data, a delivery time and a sender-timeline
 * flag. PublishMessageRequest extends it and calls validate here after its own target checks.
 * validate inspects audio, attachments and the survey only when they are present; title, text,
 * images and extras are not checked.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.Attachement;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public abstract class PublishMessageRequestBase implements Request, Validatable {
	
	/**
	 * Unlike images and extras, this list starts null, and validate skips the attachment loop when
	 * it is null.
	 */
	private List<Attachement>		attachements;
	
	private Audio					audio;
	
	private String					content;
	
	/**
	 * A primitive long with no initializer, so an unset delivery time is 0; nothing here
	 * interprets the value.
	 */
	private long					deliveryTime;
	
	private List<Image>				images				= new ArrayList<>();
	
	private LinkedHashMap<String, Object>	extras		= new LinkedHashMap<>();
	
	private boolean					ignoreSenderTimeline	= false;
	
	private CreateSurveyRequest		survey;
	
	private String					title;
	
	public List<Attachement> getAttachements() {
		return attachements;
	}
	
	public Audio getAudio() {
		return audio;
	}
	
	public String getContent() {
		return content;
	}
	
	public long getDeliveryTime() {
		return deliveryTime;
	}
	
	public LinkedHashMap<String, Object> getExtras() {
		return extras;
	}
	
	public List<Image> getImages() {
		return images;
	}
	
	public CreateSurveyRequest getSurvey() {
		return survey;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isIgnoreSenderTimeline() {
		return ignoreSenderTimeline;
	}
	
	public void setAttachements(List<Attachement> attachements) {
		this.attachements = attachements;
	}
	
	public void setAudio(Audio audio) {
		this.audio = audio;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	
	public void setExtras(LinkedHashMap<String, Object> extras) {
		this.extras = extras;
	}
	
	public void setIgnoreSenderTimeline(boolean ignoreSenderTimeline) {
		this.ignoreSenderTimeline = ignoreSenderTimeline;
	}
	
	public void setImages(List<Image> images) {
		this.images = images;
	}
	
	public void setSurvey(CreateSurveyRequest survey) {
		this.survey = survey;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public void validate() {
		// Audio is optional, but if present it needs a non-empty id and a positive duration; for
		// example, a duration of 0 is rejected.
		if (audio != null) {
			Validates.notEmpty(audio.getId(), "必须提供语音文件id");
			Validates.isTrue(audio.getDuration() > 0, "语音文件长度必须大于0");
		}
		if (attachements != null) {
			// Each attachment needs an id and a MIME type. A null element in the list would make
			// the getter call throw a NullPointerException.
			for (Attachement attachement : attachements) {
				Validates.notEmpty(attachement.getId(), "必须提供附件文件id");
				Validates.notEmpty(attachement.getMimeType(), "必须提供附件文件MimeType");
			}
		}
		// Delegates to the survey's own rules, so a request with an invalid survey fails here even
		// when its other content is fine.
		if (survey != null) {
			survey.validate();
		}
	}
	
}
