/*
 * Carries an on/off flag with a start and end Time for paper-slip settings. validate performs no
 * checks, so null times are accepted whether or not the flag is set.
 */
package org.ixnozo.blackboard.protocol.request;

import org.ixnozo.blackboard.protocol.model.Time;

import welvevio.lang.Validatable;

public class PaperSlipSettingRequest implements Request, Validatable {
	
	private boolean	enableWokingTime;
	private Time	endTime;
	private Time	startTime;
	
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
	
	@Override
	public void validate() {
		
	}
}
