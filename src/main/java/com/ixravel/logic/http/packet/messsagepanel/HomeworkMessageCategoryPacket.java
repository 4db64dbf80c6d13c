/*
 * Requests one page of homework messages of a given category by POST, sending the category name as
 * status together with size and timestamp. The data object of the reply is handed to
 * HomeworkMessageResponse.parse, and the result is kept in ResponseData.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.response.HomeworkMessageResponse;
import com.ixravel.logic.model.homework.HomeworkMessageCategoryType;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkMessageCategoryPacket extends ServerHttpPacket<HomeworkMessageCategoryPacket.ResponseData> {

	private HomeworkMessageCategoryType category;

	private int size;
	
	private long timestamp;

	public HomeworkMessageCategoryPacket(HomeworkMessageCategoryType category, long timestamp, int size) {
		this.size = size;
		this.category = category;
		this.timestamp = timestamp;
	}

	@Override
	protected JSONObject getParams() {
		JSONObject json = new JSONObject();
		try {
			// category must be non-null, because getName is called on it here and a
			// NullPointerException is not caught by the JSONException handler.
			json.put("status", category.getName());
			json.put("size", size);
			json.put("timestamp", timestamp); 
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return json;
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

	public ResponseData parseResponse(JsonString json) {
		return new ResponseData(json);
	}

	@Override
	public String getPath() {
		return "homework/message/list";
	}

	public class ResponseData extends HttpResponseData {

		private HomeworkMessageResponse response;

		public ResponseData(JsonString json) {
			JSONObject data = SafeJson.optJsonObject(json.toJsonObject(), "data");
			// Parsing happens once in the constructor; the getter only returns the stored result,
			// and this packet adds no cache write or follow-up fetch.
			response = HomeworkMessageResponse.parse(data);
		}

		public HomeworkMessageResponse getHomeworkMessageResponse() {
			return response;
		}
	}
}
