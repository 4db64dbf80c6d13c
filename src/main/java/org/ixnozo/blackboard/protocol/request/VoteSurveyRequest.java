/*
 * Carries a vote on one survey as a list of option keys, with a deprecated single key kept
 * alongside.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class VoteSurveyRequest implements Request, Validatable {

	@Deprecated
	private String optionKey;
	private String surveyId;
	/**
	 * Starts empty and is returned as the live list, so keys can be added without calling
	 * setOptionKeys.
	 */
	private List<String> optionKeys = new ArrayList<String>();

	public String getOptionKey() {
		return optionKey;
	}

	/**
	 * 获取可选选项的key列表
	 * 
	 * @return
	 */
	public List<String> getOptionKeys() {
		return optionKeys;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setOptionKey(String optionKey) {
		this.optionKey = optionKey;
	}

	/**
	 * 投票可选的选项key列表
	 * 
	 * @param optionKeys
	 */
	public void setOptionKeys(List<String> optionKeys) {
		this.optionKeys = optionKeys;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	@Override
	public void validate() {
		// Neither option field is read here, so a vote with no keys gets through validate.
		Validates.notEmpty(this.surveyId, "必须提供晓调查id");
	}
}
