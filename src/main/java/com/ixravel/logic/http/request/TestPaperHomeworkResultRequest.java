/*
 * Identifies a test paper within a homework by their two ids. It keeps the default validate, so
 * neither id is checked.
 */
package com.ixravel.logic.http.request;

import java.io.Serializable;

public class TestPaperHomeworkResultRequest extends AbstractRequest implements Serializable{

	private String homeworkId;
	private String testPaperId;
	
	
	public String getHomeworkId() {
		return homeworkId;
	}
	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}
	public String getTestPaperId() {
		return testPaperId;
	}
	public void setTestPaperId(String testPaperId) {
		this.testPaperId = testPaperId;
	}
	
}
