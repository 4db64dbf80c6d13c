/*
 * Abstract base for views that carry user content: a title and text body plus images, attachments,
 * an audio clip, a comments view and a survey. MessageView extends it and adds routing and timing
 * data. Every field starts null, and the list setters store the caller's list reference, so later
 * changes to that list show through here.
 */
package org.ixnozo.blackboard.protocol.model;

import java.util.List;

public abstract class ContentableView extends ViewObject {

	private List<Attachement> attachements;
	private Audio audio;
	private CommentsView comments;
	private String content;
	private List<Image> images;
	private SurveyView survey;
	private String title;

	public List<Attachement> getAttachements() {
		return attachements;
	}

	public Audio getAudio() {
		return audio;
	}

	public CommentsView getComments() {
		return comments;
	}

	public String getContent() {
		return content;
	}

	public List<Image> getImages() {
		return images;
	}

	public SurveyView getSurvey() {
		return survey;
	}

	public String getTitle() {
		return title;
	}

	public void setAttachements(List<Attachement> attachements) {
		this.attachements = attachements;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public void setComments(CommentsView comments) {
		this.comments = comments;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setSurvey(SurveyView survey) {
		this.survey = survey;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
