/*
 * Serializable hour and minute pair; neither setter checks its range, so any int is stored as
 * given.
 */
package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

/**
 * A time of day.
 */
public class Time implements Serializable {

	private int hour;
	private int minute;

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

}
