/*
 * Queries history for a classroom, paper slip or topic from a timestamp, with a per-page size;
 * validate checks only that the size is positive.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class HistoryRequest implements Request, Validatable {
	private String classroomId;
	private String paperSlipId;
	private long timestamp;
	private String topicId;
	private int size = 10;

	public String getClassroomId() {
		return classroomId;
	}

	public String getPaperSlipId() {
		return paperSlipId;
	}

	public int getSize() {
		return size;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public void setPaperSlipId(String paperSlipId) {
		this.paperSlipId = paperSlipId;
	}

	public void setSize(int size) {
		// Non-positive sizes are ignored, so setSize(0) or setSize(-5) keeps the current size (10
		// by default), while setSize(25) sets 25.
		if (size > 0) {
			this.size = size;
		}
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	@Override
	public void validate() {
		Validates.isTrue(size > 0, "每页显示数必须大于0");
	}

}
