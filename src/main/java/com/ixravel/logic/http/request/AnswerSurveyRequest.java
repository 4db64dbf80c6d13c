/*
 * Carries the answers to a survey message and exposes them as message content. Only images are
 * offered, merged from every answer into one list.
 */
package com.ixravel.logic.http.request;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.survey.AnswerSurvey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnswerSurveyRequest extends AbstractRequest implements MessageContentable{

	private String messageId;
	/**
	 * Starts empty rather than null, but the setter may still store null; getImages tolerates
	 * that.
	 */
	private List<AnswerSurvey> replyList = Collections.emptyList();
	
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public List<AnswerSurvey> getReplyList() {
		return replyList;
	}
	
	public void setReplyList(List<AnswerSurvey> replyList) {
		this.replyList = replyList;
	}
	
	@Override
	public List<Image> getImages() {
		// Gathers each answer's images in reply order. Answers with 2, 0 and 1 images give a list
		// of 3; answers with no images give null rather than an empty list.
		List<Image> imageList = null;
		
		if(replyList != null && replyList.size() > 0){
			imageList = new ArrayList<Image>();
			for(AnswerSurvey answerSurvey : replyList){
				if(answerSurvey.getImages() != null && answerSurvey.getImages().size() > 0){
					imageList.addAll(answerSurvey.getImages());
				}
			}
		}
		return imageList != null && imageList.size() > 0 ? imageList : null;
	}
	@Override
	public Video getVideo() {
		return null;
	}
	@Override
	public Audio getAudio() {
		return null;
	}
	@Override
	public List<MessageAttachment> getAttachments() {
		return null;
	}
	
}
