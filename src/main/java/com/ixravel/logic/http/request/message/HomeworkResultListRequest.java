/*
 * Holds the query for listing homework results: a mode string, the homework id, a page size and a
 * timestamp. A Type enum maps wire strings such as Normal or Review to constants.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public class HomeworkResultListRequest {
	private String mode;
	private String homeworkId;
	private int pageSize;
	private long timeStamp;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public static enum Type implements Serializable {
		NORMAL("Normal"), NO_OPERATE("NoOperate"), REVIEW("Review"), PASS(
				"Pass"), @Deprecated
		OPERATED("Operated"), UNKNOWN("UnKnown");

		private Type(String type) {
			this.type = type;
		}

		private String type;

		public String getType() {
			return type;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose string matches, so
		 * from("Pass") gives PASS and the deprecated Operated still resolves to OPERATED; any
		 * unmatched string yields UNKNOWN.
		 */
		public static Type from(String type) {
			Type[] t = Type.values();
			for (Type t1 : t) {
				if (StringUtils.equalsNullSafe(type, t1.getType())) {
					return t1;
				}
			}
			return Type.UNKNOWN;
		}
	}
}
