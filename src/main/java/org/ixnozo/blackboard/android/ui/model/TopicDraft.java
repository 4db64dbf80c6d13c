/*
 * Serializable snapshot of a topic being composed: the TopicView, an end time kept as a string,
 * two boxed Boolean flags and the attached ImageAndAudio media. MessageDraft embeds this class, so
 * every field, TopicView included, must serialize for a draft to be saved.
 */
package org.ixnozo.blackboard.android.ui.model;

import java.io.Serializable;

import org.ixnozo.blackboard.protocol.model.TopicView;

public class TopicDraft implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/*话题*/
	private TopicView topic;
	/*截止时间*/
	private String endTime;
	/*是否允许讨论*/
	private Boolean discussionState;
	/*是否计时*/
	private Boolean timeState;
	/*图片和音频*/
	private ImageAndAudio imageAudio;
	
	/**
	 * The flags are boxed Booleans, so null can be stored, and a caller that unboxes them must
	 * check for null first.
	 */
	public TopicDraft(TopicView topic, String endTime,
			Boolean discussionState, Boolean timeState, ImageAndAudio imageAudio) {
		this.topic = topic;
		this.endTime = endTime;
		this.discussionState = discussionState;
		this.timeState = timeState;
		this.imageAudio = imageAudio;
	}
	
	
	public Boolean getDiscussionState() {
		return discussionState;
	}
	public String getEndTime() {
		return endTime;
	}
	public ImageAndAudio getImageAudio() {
		return imageAudio;
	}
	public Boolean getTimeState() {
		return timeState;
	}
	public TopicView getTopic() {
		return topic;
	}
	public void setDiscussionState(Boolean discussionState) {
		this.discussionState = discussionState;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setImageAudio(ImageAndAudio imageAudio) {
		this.imageAudio = imageAudio;
	}
	public void setTimeState(Boolean timeState) {
		this.timeState = timeState;
	}
	public void setTopic(TopicView topic) {
		this.topic = topic;
	}
	

}
