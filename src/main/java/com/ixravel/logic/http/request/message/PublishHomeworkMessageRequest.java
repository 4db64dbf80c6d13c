/*
 * Publishes a homework message, keeping the homework kind as a string that the three
 * set...Homework methods switch and getHomeworkType turns into a Homework.Type.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.AISpeech;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.TestPaper;

import java.util.ArrayList;
import java.util.List;

public class PublishHomeworkMessageRequest extends PublishMessageRequest {
	/**
	 * Defaults to COMMON, so a request on which no kind setter was called reports the common type.
	 */
	private String homeworkType = "COMMON";
	private Homework homework;

	private TestPaper testPaper;

	private AISpeech aispeech;

	public Homework getHomework() {
		return homework;
	}

	public void setHomework(Homework homework) {
		this.homework = homework;
	}

	public void setCommonHomework() {
		this.homeworkType = "COMMON";
	}

	public void setTestPagerHomework() {
		this.homeworkType = "TESTPAPER";
	}

	public void setSpokenHomework() {
		this.homeworkType = "AISPEECH";
	}

	public Homework.Type getHomeworkType() {
		return Homework.Type.from(this.homeworkType);
	}

	public void setTestPaper(TestPaper testpaper) {
		this.testPaper = testpaper;
	}

	public AISpeech getAispeech() {
		return aispeech;
	}

	public void setAispeech(AISpeech aispeech) {
		this.aispeech = aispeech;
	}

	/**
	 * Only the homework is listed for upload; testPaper and aispeech are left out, and with no
	 * homework the list is empty.
	 */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List objs = new ArrayList<>();
		if (homework != null) {
			objs.add(homework);
		}
		return objs;
	}
	
	

}
