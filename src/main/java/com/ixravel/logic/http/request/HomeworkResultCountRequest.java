package com.ixravel.logic.http.request;

import java.util.List;

/**
 * Asks how many results of a homework are in each of the given status modes.
 */
public class HomeworkResultCountRequest extends AbstractRequest {

	private String homeworkId;
	private List<String> modes;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public List<String> getModes() {
		return modes;
	}

	public void setModes(List<String> modes) {
		this.modes = modes;
	}
}
