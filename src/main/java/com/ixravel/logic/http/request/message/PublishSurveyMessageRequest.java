/*
 * Publishes a survey message whose content is a CreateSurveyRequest with its questions and their
 * options.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.CreateSurveyRequest;
import com.ixravel.logic.model.survey.Question;

import java.util.ArrayList;
import java.util.List;

public class PublishSurveyMessageRequest extends PublishMessageRequest {
	private CreateSurveyRequest survey;

	public CreateSurveyRequest getSurvey() {
		return survey;
	}

	public void setSurvey(CreateSurveyRequest survey) {
		this.survey = survey;
	}

	/**
	 * Flattens the survey for upload in order: the survey itself, then each question immediately
	 * followed by all its options.
	 */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List ret = new ArrayList<>();
		ret.add(survey);

		if (!survey.getQuestionList().isEmpty()) {
			for (Question item : survey.getQuestionList()) {
				ret.add(item);
				ret.addAll(item.getOptions());
			}
		}
		return ret;
	}
}
