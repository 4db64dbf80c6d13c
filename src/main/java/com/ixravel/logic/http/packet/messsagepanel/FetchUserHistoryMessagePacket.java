/*
 * Fetches a page of the user's message history with a POST of size and timestamp, and stores the
 * reply in the message cache. The ResponseData constructor keeps only the rows that MessageFacade
 * does not report as removed, and records hasMore, lastTimestamp and a top-message count.
 * afterParse then saves those rows through CacheManager, and if any Message survives conversion,
 * asks MessageFacade for missing senders and classrooms.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAdditional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserHistoryMessagePacket extends ServerHttpPacket<FetchUserHistoryMessagePacket.ResponseData> {

	private long timestamp;
	private int size;

	protected FetchUserHistoryMessagePacket(long timestamp, int size) {
		this.timestamp = timestamp;
		this.size = size;
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

	@Override
	protected JSONObject getParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("size", size);
			json.put("timestamp", timestamp);
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return json;
	}

	public ResponseData parseResponse(JsonString json) {
		return new ResponseData(json);
	}

	@Override
	public String getPath() {
		return "portal/user/messages/v2";
	}

	@Override
	public void afterParse(ResponseData data) {
		applyResponse(data);
	}

	public void applyResponse(ResponseData responseData){
		CacheManager.getInstance().saveMessages(responseData.messageCacheItems);

		// getMessages builds its list on the first call and returns that same list afterwards, so
		// this check and both fetches share one list.
		if (!responseData.getMessages().isEmpty()) {
			MessageFacade.getInstance().fetchMissingSenders(responseData.getMessages());
			MessageFacade.getInstance().fetchMissingClassrooms(responseData.getMessages());
		}

	}

	public class ResponseData extends HttpResponseData {
		/**
		 * Rows that passed the removed-filter in the constructor; applyResponse saves exactly
		 * these to the cache.
		 */
		List<MessageCacheTable> messageCacheItems = new ArrayList<MessageCacheTable>();
		/**
		 * Filled lazily by getMessages from messageCacheItems, so it stays empty until that method
		 * is called.
		 */
		List<Message> messages = new ArrayList<Message>();
		boolean hasMore;
		long lastTimestamp;
		private MessageAdditional messageAdditional = new MessageAdditional();

		public ResponseData(JsonString response) {
			super(response);

			JSONObject data = SafeJson.optJsonObject(response.toJsonObject(), "data");
			this.hasMore = SafeJson.optBoolean(data, "hasMore");
			// -1 is the fallback value given to optLong2 for lastTimestamp.
			this.lastTimestamp = SafeJson.optLong2(data, "lastTimestamp", -1);

			JSONArray messagesArray = SafeJson.optJsonArray(data, "messages");
			for (int i = 0; i < messagesArray.length(); i++) {
				MessageCacheTable message = MessageCacheMapper.fromJson(SafeJson.optJsonObject(messagesArray, i));
				if (!MessageFacade.getInstance().isRemoved(message.getId())) {
					messageCacheItems.add(message);
				}
			}
			// The count is set only when topMessages is present; otherwise the MessageAdditional
			// keeps the count it was created with.
			if(SafeJson.hasKey(data, "topMessages")){
				messageAdditional.setTopMessageCount(SafeJson.optIntOrZero(SafeJson.optJsonObject(data, "topMessages"), "total"));	
			}
		}

		public List<Message> getMessages() {
			// The list is rebuilt only while it is empty, so a reply whose rows are all filtered
			// out repeats the conversion on every call.
			if (messages.isEmpty()) {
				for (MessageCacheTable myss : messageCacheItems) {
					Message msg = Message.from(myss);
					// Weekly news messages that MessageFacade filters by period are skipped, and
					// every message that is kept is marked receipt-expired.
					if (MessageFacade.getInstance().isFilteredByPeriod(msg, Message.Category.NEWS_WEEKLY))
						continue;
					msg.setReceiptExpired(true);
					messages.add(msg);
				}
			}
			return messages;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public long getLastTimestamp() {
			return lastTimestamp;
		}

		public MessageAdditional getMessageAdditional() {
			return messageAdditional;
		}
	}

}
