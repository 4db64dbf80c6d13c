/*
 * Holds a total and a list of question banks parsed from one JSON response, with setters for both.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.QuestionBank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OralQuestionBankResponse extends HttpResponseData {

	private long total;
	private List<QuestionBank> list;

	public static OralQuestionBankResponse parse(JSONObject json) {
		OralQuestionBankResponse response = new OralQuestionBankResponse();
		response.setTotal(SafeJson.optLong2(json, "total", 0));
		JSONArray array = SafeJson.optJsonArray(json, "list");
		List<QuestionBank> questionBankList = new ArrayList<QuestionBank>();

		// An element that is not a JSON object makes getJSONObject throw and ends the loop. Banks
		// parsed before it are kept and still set as the list, so any valid elements after it are
		// dropped.
		try {
			for (int i = 0; i < array.length(); i++) {
				questionBankList.add(QuestionBank.parse(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		response.setList(questionBankList);

		return response;
	}

	public List<QuestionBank> getList() {
		return list;
	}

	public void setList(List<QuestionBank> list) {
		this.list = list;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
