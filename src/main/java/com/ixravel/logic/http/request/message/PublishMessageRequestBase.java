/*
 * Collects the fields shared by publish requests: title, text, images, attachments, audio, video
 * and an ordered extras map. The media are served through MessageContentable, so subclasses only
 * add their own content.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 发送消息请求抽象基类，不能被初始化，仅用于抽取通用字段。
 * @see PublishMessageRequest
 *
 */
public abstract class PublishMessageRequestBase extends AbstractRequest implements MessageContentable {
	private String title;
	private String content;
	/**
	 * Starts as an empty list while attachements starts null, so getImages is non-null until
	 * setImages passes null.
	 */
	private List<Image> images = new ArrayList<>();
	private List<MessageAttachment> attachements;
	private Audio audio;
	private Video video;
	private LinkedHashMap<String, Object> extras = new LinkedHashMap<>();

	@Override
	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
	public List<MessageAttachment> getAttachments() {
		return this.attachements;
	}

	public void setAttachments(List<MessageAttachment> attachements) {
		this.attachements = attachements;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	/**
	 * Returns the live map, so changes made by a caller show up in the request.
	 */
	public LinkedHashMap<String, Object> getExtras() {
		return extras;
	}

	/**
	 * set links
	 * @param extras
	 */
	public void setExtras( Extras extras) {
		if(extras==null){
			return;
		}
		// A null Extras leaves the current map untouched; otherwise the map is replaced and gains
		// a links entry only when the link list is non-empty, so an Extras with no links empties
		// extras.
		LinkedHashMap<String, Object> extra = new LinkedHashMap<>();
		if(extras.getLinks()!=null && extras.getLinks().size()>0){
			extra.put("links", extras.getLinks());
		}
		this.extras = extra;
	}

}
