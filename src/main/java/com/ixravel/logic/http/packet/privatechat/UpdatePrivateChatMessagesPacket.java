/*
 * Pulls message changes since a given timestamp and applies them to the message cache. Each
 * request takes up to 1000 events, revocations included. Parsing sorts each event by type into
 * updates or deletes. applyResponse then either saves and deletes the messages and advances the
 * message cursor, or, when the server returns -1, wipes the cached messages and resets that cursor
 * to -2.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.http.packet.parser.classroom.PrivateChatMessageCacheMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePrivateChatMessagesPacket extends ServerHttpPacket {

	private long timestamp;

	public class ResponseData extends HttpResponseData {
		List<PrivateChatMessageCacheTable> updateMessages = new ArrayList<PrivateChatMessageCacheTable>();
		List<PrivateChatMessageCacheTable> deleteMessages = new ArrayList<PrivateChatMessageCacheTable>();
		long lastTimestamp;
		boolean hasMore;

		public ResponseData(JsonString jsonString) {
			super(jsonString);

			JSONObject data = jsonString.toJsonObject();
			// -2 stands in for a missing lastTimestamp.
			lastTimestamp = SafeJson.optLong(data, "lastTimestamp",
					-2L);
			hasMore = SafeJson.optBoolean(data, "hasMore", false);

			JSONArray eventArray = SafeJson.optJsonArray(data, "events");
			for (int index = 0; index < eventArray.length(); index++) {
				JSONObject event = SafeJson.optJsonObject(eventArray, index);

				DeltaDataType type = DeltaDataType.from(SafeJson
						.optStringOrEmpty(event, "type"));
				String opponentId = SafeJson.optStringOrEmpty(event,
						"participantId");
				// Each message is mapped with its event's participant id, which is the empty
				// string when that key is absent.
				PrivateChatMessageCacheTable messageCacheTable = PrivateChatMessageCacheMapper
						.fromJson(SafeJson.optJsonObject(event, "messageView"),
								opponentId);
				// ADD, UPDATE and REVOKE all go to the save list; any other type puts the message
				// in neither list.
				switch (type) {
				case ADD:
				case UPDATE:
				case REVOKE:
					updateMessages.add(messageCacheTable);
					break;
				case DELETE:
					deleteMessages.add(messageCacheTable);
					break;
				}
			}
		}

		public List<PrivateChatMessageCacheTable> getUpdateMessages() {
			return updateMessages;
		}

		public List<PrivateChatMessageCacheTable> getDeleteMessages() {
			return deleteMessages;
		}

	}

	public UpdatePrivateChatMessagesPacket(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public HttpResponseData parseResponse(JsonString jsonString) {
		return createResponse(jsonString);
	}

	@Override
	public void afterParse(HttpResponseData response) {
		ResponseData responseData = (ResponseData) response;
		applyResponse(responseData);
	}

	@Override
	public String getPath() {
		return "v2/paperslip/change/" + getToken() + "?timestamp=" + timestamp
				+ "&size=1000&supportRevocation=1";
	}

	public ResponseData createResponse(JsonString jsonString) {
		return new ResponseData(jsonString);
	}

	public void applyResponse(ResponseData responseData) {
		// An empty event set returns early and leaves the cursor unchanged, even if lastTimestamp
		// is -1.
		if (responseData.updateMessages.isEmpty()
				&& responseData.deleteMessages.isEmpty()) {
			return;
		}

		// -1 means full refresh: the parsed events are discarded rather than applied. The cursor
		// goes back to -2, the same value GetPrivateChattingListPacket stores when it has no
		// cursor.
		if (responseData.lastTimestamp == -1L) {// 全部更新
			CacheManager.getInstance().clearPrivateChatMessages();
			responseData.deleteMessages.clear();
			responseData.updateMessages.clear();
			CacheManager.getInstance().setPreference4(-2L);
		} else {

			CacheManager.getInstance().savePrivateChatMessages(
					responseData.updateMessages);
			CacheManager.getInstance().deletePrivateChatMessages(
					responseData.deleteMessages);
			// Preference 4 is the same slot GetPrivateChattingListPacket fills with its message
			// cursor, so both packets advance one shared cursor.
			CacheManager.getInstance().setPreference4(
					responseData.lastTimestamp);

		}
	}
}
