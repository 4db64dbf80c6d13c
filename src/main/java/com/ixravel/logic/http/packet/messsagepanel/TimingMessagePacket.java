/*
 * Fetches a page of timing messages by POST, sending limit and timestamp in the body and the token
 * from getToken2 in the path. ResponseData parses every element of data.messages with
 * MessageParser and keeps hasMore and lastTimestamp for the next page. This class does not
 * override afterParse.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimingMessagePacket extends ServerHttpPacket<TimingMessagePacket.ResponseData> {
	private long timestamp;
	private int limit;

	public TimingMessagePacket(long timestamp, int limit) {
		this.timestamp = timestamp;
		this.limit = limit;
	}

	@Override
	public String getPath() {
		// For a token t the path is message/timing/all/t.
		return "message/timing/all" + "/" + getToken2();
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

	public ResponseData parseResponse(JsonString json) {
		return new ResponseData(json);
	}

	@Override
	protected JSONObject getParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("limit", limit);
			json.put("timestamp", timestamp);
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return json;
	}

	public class ResponseData extends HttpResponseData {
		private List<Message> messages = new ArrayList<Message>();
		private boolean hasMore;
		private long lastTimestamp;

		public ResponseData(JsonString json) {
			super(json);

			JSONObject data = SafeJson.optJsonObject(json.toJsonObject(), "data");
			this.hasMore = SafeJson.optBoolean(data, "hasMore");
			// -1 is the fallback given to optLong2 for lastTimestamp, as in the history fetch.
			this.lastTimestamp = SafeJson.optLong2(data, "lastTimestamp", -1);

			JSONArray messagesArray = SafeJson.optJsonArray(data, "messages");
			for (int i = 0; i < messagesArray.length(); i++) {
				// Each element is parsed with no removed or period filter, so this list can hold
				// entries that the history packets would drop.
				messages.add(MessageParser.parseMessage(SafeJson.optJsonObject(messagesArray, i)));
			}
		}

		public List<Message> getMessages() {
			return messages;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public long getLastTimestamp() {
			return lastTimestamp;
		}
	}
}
