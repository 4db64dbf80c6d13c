/*
 * Reads a follow flag and a list of Period entries from the nested "data" object of a JSON
 * response.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周任务
 */
public class WeeklySubjectFollowResponse extends HttpResponseData {
	private boolean currentFollow;
	/**
	 * Starts as an empty list, so parser can append to it directly. getFollows is non-null unless
	 * setFollows replaces the list with null.
	 */
	private ArrayList<Period> follows = new ArrayList<Period>();

	public boolean isCurrentFollow() {
		return currentFollow;
	}

	public void setCurrentFollow(boolean currentFollow) {
		this.currentFollow = currentFollow;
	}

	public ArrayList<Period> getFollows() {
		return follows;
	}

	public void setFollows(ArrayList<Period> follows) {
		this.follows = follows;
	}

	public static WeeklySubjectFollowResponse parser(JSONObject jo) {
		WeeklySubjectFollowResponse response = new WeeklySubjectFollowResponse();
		JSONObject data = SafeJson.optJsonObject(jo, "data");
		// The fallback passed for a missing flag is true, not false.
		response.setCurrentFollow(SafeJson.optBoolean(data, "currentFollow", true));

		JSONArray array = SafeJson.optJsonArray(data, "follows");

		for (int i = 0; i < array.length(); i++) {
			response.follows.add(Period.parser(SafeJson.optJsonObject(array, i)));
		}
		return response;
	}
}
