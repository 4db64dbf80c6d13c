/*
 * Maps one JSON object to a calendar entry through the static parse method; the entry holds an
 * exercise ID, submit and total counts, and a deliver time.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class OralCalculationCalendar {
	
	private String exerciseId;//作业ID
	private int submitCnt;
	private int totalCnt;
	private long deliverTime;//作业发布时间
	public String getExerciseId() {
		return exerciseId;
	}
	public void setExerciseId(String exerciseId) {
		this.exerciseId = exerciseId;
	}
	public int getSubmitCnt() {
		return submitCnt;
	}
	public void setSubmitCnt(int submitCnt) {
		this.submitCnt = submitCnt;
	}
	public int getTotalCnt() {
		return totalCnt;
	}
	public void setTotalCnt(int totalCnt) {
		this.totalCnt = totalCnt;
	}
	public long getDeliverTime() {
		return deliverTime;
	}
	public void setDeliverTime(long deliverTime) {
		this.deliverTime = deliverTime;
	}

	/**
	 * Deliver time falls back to the explicit 0L default passed to optLong2. The two counts are
	 * read independently, so nothing checks that submitCnt stays within totalCnt.
	 */
	public static OralCalculationCalendar parse(JSONObject jsonObject) {
		
		OralCalculationCalendar oralEvent = new OralCalculationCalendar();

		oralEvent.setExerciseId(SafeJson.optStringOrEmpty(jsonObject, "exerciseId"));
		oralEvent.setDeliverTime(SafeJson.optLong2(jsonObject, "deliverTime", 0L));
		oralEvent.setTotalCnt(SafeJson.optIntOrZero(jsonObject, "totalCnt"));
		oralEvent.setSubmitCnt(SafeJson.optIntOrZero(jsonObject, "submitCnt"));

		return oralEvent;

	}
}
