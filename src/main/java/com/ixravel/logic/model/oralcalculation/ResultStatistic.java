/*
 * Reads five counts, total, not submitted, submitted, all right and partly wrong, from a JSON
 * object through the static parse method; the class is a subclass of MessageContent.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.MessageContent;

import org.json.JSONObject;

public class ResultStatistic extends MessageContent{
	private int total;//总学生
	private int unJoin;//未提交
	private int joined;//总提交
	private int allRight;//全对
	private int partRight;//部分错
	
	
	/**
	 * Each count is read on its own, so a relation such as joined plus unJoin equalling total, for
	 * example 30 = 25 + 5, holds only if the JSON already satisfies it; parse never checks it.
	 */
	public static ResultStatistic parse(JSONObject jsonObject) {
		ResultStatistic resultStatistic = new ResultStatistic();
		resultStatistic.setTotal(SafeJson.optIntOrZero(jsonObject, "total"));
		resultStatistic.setUnJoin(SafeJson.optIntOrZero(jsonObject, "unJoin"));
		resultStatistic.setJoined(SafeJson.optIntOrZero(jsonObject, "joined"));
		resultStatistic.setAllRight(SafeJson.optIntOrZero(jsonObject, "allRight"));
		resultStatistic.setPartRight(SafeJson.optIntOrZero(jsonObject, "partRight"));
		return resultStatistic;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getUnJoin() {
		return unJoin;
	}
	public void setUnJoin(int unJoin) {
		this.unJoin = unJoin;
	}
	public int getJoined() {
		return joined;
	}
	public void setJoined(int joined) {
		this.joined = joined;
	}
	public int getAllRight() {
		return allRight;
	}
	public void setAllRight(int allRight) {
		this.allRight = allRight;
	}
	public int getPartRight() {
		return partRight;
	}
	public void setPartRight(int partRight) {
		this.partRight = partRight;
	}
	
}
