/*
 * Describes a survey to create by adding survey settings and a question list to the fields it
 * inherits from MessageContent.
 */
package com.ixravel.logic.http.request;

import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.survey.Question;

import java.util.Collections;
import java.util.List;

public class CreateSurveyRequest extends MessageContent {

	private static final long serialVersionUID = 1959725178368873711L;

	/**
	 * open, anonymous, isDaily and fileUpload default to false, and expireTime and
	 * dailySurveyDuration default to 0, until set.
	 */
	private boolean open;
	private String templateId;
	private String subTitle;
	private boolean anonymous;
	private long expireTime;
	/**
	 * Starts as an immutable empty list, so getQuestionList returns non-null until a caller sets
	 * null. Adding to it before replacing it throws UnsupportedOperationException.
	 */
	private List<Question> questionList=Collections.emptyList();
	private boolean isDaily;
	private int dailySurveyDuration;
	private boolean fileUpload;

	public void setFileUpload(boolean fileUpload) {
		this.fileUpload = fileUpload;
	}
	
	public int getDailySurveyDuration() {
		return dailySurveyDuration;
	}

	public void setDailySurveyDuration(int dailySurveyDuration) {
		this.dailySurveyDuration = dailySurveyDuration;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
	
	public List<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean isDaily() {
		return isDaily;
	}

	public void setDaily(boolean isDaily) {
		this.isDaily = isDaily;
	}
	
}
