package com.ixravel.logic.http.request;

/**
 * Marks a homework result: a grade type and score given by the teacher.
 */
public class HomeworkResultMarkRequest extends AbstractRequest {

	private String homeworkId;
	private String resultId;
	private String type;
	private int score;

	public HomeworkResultMarkRequest(String homeworkId, String resultId, String type, int score) {
		this.homeworkId = homeworkId;
		this.resultId = resultId;
		this.type = type;
		this.score = score;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public String getResultId() {
		return resultId;
	}

	public String getType() {
		return type;
	}

	public int getScore() {
		return score;
	}
}
