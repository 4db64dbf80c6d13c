/*
 * A homework result submission holding text, images, a signature, audio, video, extras,
 * attachments and an AI speech item, exposed through ResultContentable. getImages merges the body
 * images with the signature, while getResultImages returns only the body images.
 */
package com.ixravel.logic.http.request;

import com.ixravel.core.network.ResultContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.OralItem;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkResultRequest extends AbstractRequest implements ResultContentable, Serializable{

	private String resultId;
	private String homeworkId;
	private long takeTime;
	private Image signature;
	private String content;
	private List<Image> images;
	private OralItem aiSpeech;			//ai口语
	private Audio audio;
	private Video video;
	private Extras extras;
	/**
	 * Holds one operate-type string. UPDATE and REVIEW are the string constants declared beside
	 * it.
	 */
	private String operateType;
	private List<MessageAttachment> attachements;
	public static final String UPDATE = "Update";
	public static final String REVIEW = "Review";

	public OralItem getAiSpeech() {
		return aiSpeech;
	}

	public void setAiSpeech(OralItem aiSpeech) {
		this.aiSpeech = aiSpeech;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public long getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(long takeTime) {
		this.takeTime = takeTime;
	}

	public Image getSignature() {
		return signature;
	}

	public void setSignature(Image signature) {
		this.signature = signature;
	}

	public String getContent() {
		return content;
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

	public void setVideo(Video video) {
		this.video = video;
	}

	@Override
	public Video getVideo() {
		return video;
	}

	@Override
	/**
	 * 返回作业正文图片与签名图片
	 */
	public List<Image> getImages() {
		// Builds a new list on each call, with body images first and the signature last, and never
		// returns null. Images [a, b] with signature s give [a, b, s]; if both are null the result
		// is an empty list. Changing the returned list does not change the fields.
		ArrayList<Image> imageList = new ArrayList<Image>();
		if (images != null) {
			imageList.addAll(images);
		}
		if (signature != null) {
			imageList.add(signature);
		}
		return imageList;
	}

	/**
	 * 返回作业正文图片列表
	 */
	public List<Image> getResultImages() {
		// Returns the stored list itself, which may be null, without the signature.
		return images;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public List<MessageAttachment> getAttachments() {
		// Backed by the field that setAttachements sets; it stays null until set.
		return attachements;
	}
	
	@Override
	public Extras getExtras() {
		return extras;
	}

	public void setExtras(Extras extras) {
		this.extras = extras;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public void setAttachements(List<MessageAttachment> attachements) {
		this.attachements = attachements;
	}

}
