/*
 * Serializable setting for paper slips: a flag for a working-time window plus its start and end
 * Time values. The flag and the two times are stored independently, and nothing here checks their
 * order or presence.
 */
package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

/**
 * <pre>
 * 纸条配置
 * </pre>
 */
public class PaperSlipSetting implements Serializable {

	private boolean enableWokingTime;
	private Time endTime;
	private Time startTime;

	public Time getEndTime() {
		return endTime;
	}

	public Time getStartTime() {
		return startTime;
	}

	public boolean isEnableWokingTime() {
		return enableWokingTime;
	}

	public void setEnableWokingTime(boolean enableWokingTime) {
		this.enableWokingTime = enableWokingTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}
}
