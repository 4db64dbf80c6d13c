/*
 * Loads one page of message history with one participant. The page size and timestamp come from
 * the constructor, and the request asks the server to keep revoked messages. Parsing maps each
 * message to a cache row for participantId; afterParse then saves the rows and updates the
 * participant's opposite read cursor from the newest one, but only for users who are not special
 * users. getMessages turns the rows into models on first use.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.http.packet.parser.classroom.PrivateChatMessageCacheMapper;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateChatHistoryMessagePacket extends ServerHttpPacket {

	private String participantId;
	private long timestamp;
	private int pageSize;

	public class ResponseData extends HttpResponseData {

		List<PrivateChatMessageCacheTable> cacheModels = new ArrayList<PrivateChatMessageCacheTable>();
		List<PrivateChatMessage> messages = new ArrayList<PrivateChatMessage>();
		boolean hasMore;
		long lastTimestamp;

		public ResponseData(JsonString jsonString) {
			super(jsonString);

			JSONObject data = jsonString.toJsonObject();
			hasMore = SafeJson.optBoolean(data, "hasMore");
			// -2 stands in for a missing lastTimestamp.
			lastTimestamp = SafeJson.optLong2(data, "lastTimestamp",
					-2L);

			JSONArray messagsArray = SafeJson.optJsonArray(data, "messages");
			for (int index = 0; index < messagsArray.length(); index++) {
				JSONObject messageObject = SafeJson.optJsonObject(
						messagsArray, index);

				PrivateChatMessageCacheTable cacheTable = PrivateChatMessageCacheMapper
						.fromJson(messageObject, participantId);
				cacheModels.add(cacheTable);
			}

		}

		public List<PrivateChatMessage> getMessages() {
			// Conversion runs only while the list is empty, so the first call fills it and later
			// calls return the same list. A list set through setMessages is returned as is unless
			// it is empty.
			if (messages.isEmpty())
				for (PrivateChatMessageCacheTable cacheTable : cacheModels) {
					PrivateChatMessage model = PrivateChatMessage
							.from(cacheTable);
					messages.add(model);
				}
			return messages;
		}

		public void setMessages(List<PrivateChatMessage> messages) {
			this.messages = messages;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public long getLastTimestamp() {
			return lastTimestamp;
		}

		public void setLastTimestamp(long lastTimestamp) {
			this.lastTimestamp = lastTimestamp;
		}
	}

	public PrivateChatHistoryMessagePacket(String participantId, long timestamp,
			int pageSize) {
		this.participantId = participantId;
		this.timestamp = timestamp;
		this.pageSize = pageSize;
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
		return "v2/paperslip/" + getToken() + "/" + participantId + "?size="
				+ pageSize + "&timestamp=" + timestamp
				+ "&reserveRevocation=1";
	}

	public ResponseData createResponse(JsonString jsonString) {
		return new ResponseData(jsonString);
	}

	public void applyResponse(ResponseData responseData) {
		// Special users skip both the save and the cursor update, so their history pages never
		// reach the cache.
		boolean supportRecall = !MiscFacade.getInstance().isSpecialUser();
		if (supportRecall) {
			CacheManager.getInstance().savePrivateChatMessages(
					responseData.cacheModels);

			if (!responseData.cacheModels.isEmpty()) {
				// newest message first
				ListSorter.sort(responseData.cacheModels,
						(lhs, rhs) -> Long.compare(rhs.getTimestamp(),
								lhs.getTimestamp()));

				PrivateChatFacade.getInstance().updateOppositeReadCursor(
						participantId, responseData.cacheModels.get(0));
			}
		}
	}

}
