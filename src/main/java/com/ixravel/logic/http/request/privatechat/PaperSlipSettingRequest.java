/*
 * Carries the paper-slip settings for private chat: which weekdays apply, whether working hours
 * are enabled, one start and end time, and a newPeriod flag with separate morning and afternoon
 * ranges, matching the sample payload.
 */
package com.ixravel.logic.http.request.privatechat;

import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.WorkTime;

import java.util.List;

public class PaperSlipSettingRequest extends AbstractRequest {
	/**
		  [
		    "周一",
		    "周二",
		    "周三",
		    "周四",
		    "周五",
		    "周六",
		    "一周末"
		  ],
		  "enableWokingTime":false,
		  "startTime":"8:00",
		  "endTime":"17:00",
		  "newPeriod": false,
		  "amStartTime":"8:00",
		  "amEndTime":"12:00",
		  "pmStartTime":"14:00",
		  "pmEndTime":"18:00"

	 */

	private List<String> week;
	/**
	 * The name keeps the spelling enableWokingTime used in the sample payload, and its getter and
	 * setter follow it.
	 */
	private boolean enableWokingTime;
	/**
	 * The sample writes times as strings like 8:00, while these fields are WorkTime objects.
	 */
	private WorkTime startTime;
	private WorkTime endTime;
	private boolean newPeriod;
	/**
	 * Morning and afternoon ranges sit beside the single start and end pair; this class does not
	 * tie either set to newPeriod.
	 */
	private WorkTime amStartTime;
	private WorkTime amEndTime;
	private WorkTime pmStartTime;
	private WorkTime pmEndTime;

	public List<String> getWeek() {
		return week;
	}

	public void setWeek(List<String> week) {
		this.week = week;
	}

	public boolean isEnableWokingTime() {
		return enableWokingTime;
	}

	public void setEnableWokingTime(boolean enableWokingTime) {
		this.enableWokingTime = enableWokingTime;
	}

	public WorkTime getStartTime() {
		return startTime;
	}

	public void setStartTime(WorkTime startTime) {
		this.startTime = startTime;
	}

	public WorkTime getEndTime() {
		return endTime;
	}

	public void setEndTime(WorkTime endTime) {
		this.endTime = endTime;
	}

	public boolean isNewPeriod() {
		return newPeriod;
	}

	public void setNewPeriod(boolean newPeriod) {
		this.newPeriod = newPeriod;
	}

	public WorkTime getAmStartTime() {
		return amStartTime;
	}

	public void setAmStartTime(WorkTime amStartTime) {
		this.amStartTime = amStartTime;
	}

	public WorkTime getAmEndTime() {
		return amEndTime;
	}

	public void setAmEndTime(WorkTime amEndTime) {
		this.amEndTime = amEndTime;
	}

	public WorkTime getPmStartTime() {
		return pmStartTime;
	}

	public void setPmStartTime(WorkTime pmStartTime) {
		this.pmStartTime = pmStartTime;
	}

	public WorkTime getPmEndTime() {
		return pmEndTime;
	}

	public void setPmEndTime(WorkTime pmEndTime) {
		this.pmEndTime = pmEndTime;
	}

	/**
	 * Overrides validation with an empty body, so no field is checked and even null times or an
	 * empty week pass.
	 */
	@Override
	public void validate() throws IllegalArgumentException {

	}

}
