/*
 * Syncs the local message cache with changes since a timestamp. The request POSTs the timestamp
 * and gets back events, each with a messageView and a type. ResponseData sorts them into rows to
 * save and rows to delete, then builds Message objects from the rows to save. afterParse either
 * wipes the whole message cache or applies the saves and deletes, then asks MessageFacade for
 * missing senders and classrooms.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAdditional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserHistoryMessagePacket extends ServerHttpPacket<UpdateUserHistoryMessagePacket.ResponseData> {

	private long timestamp;
	/**
	 * When true, applyResponse clears the cache if the server names a checkMessageId that the
	 * cache does not hold.
	 */
	private boolean verifyMessages;

	public UpdateUserHistoryMessagePacket(long timestamp, boolean verifyMessage) {
		this.timestamp = timestamp;
		this.verifyMessages = verifyMessage;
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
			json.put("timestamp", timestamp);
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return json;
	}

	public class ResponseData extends HttpResponseData {
		List<String> addItemIds = new ArrayList<String>();
		List<MessageCacheTable> updateItems = new ArrayList<MessageCacheTable>();
		List<MessageCacheTable> deleteItems = new ArrayList<MessageCacheTable>();
		List<Message> updateMessage = new ArrayList<Message>();

		boolean shouldClearCacheMessage = false;
		boolean hasMore;
		long lastTimestamp;
		String checkMessageId;
		private MessageAdditional messageAdditional = new MessageAdditional();

		ResponseData(JsonString response) {
			super(response);

			JSONObject data = SafeJson.optJsonObject(response.toJsonObject(), "data");
			hasMore = SafeJson.optBoolean(data, "hasMore");
			// -2 is the fallback here, which differs from the -1 that applyResponse treats as a
			// signal to clear the cache.
			lastTimestamp = SafeJson.optLong2(data, "lastTimestamp", -2);
			checkMessageId = SafeJson.optStringOrEmpty(data, "checkMessageId");
			
			if(SafeJson.hasKey(data, "topMessages")){
				messageAdditional.setTopMessageCount(SafeJson.optIntOrZero(SafeJson.optJsonObject(data, "topMessages"), "total"));	
			}

			JSONArray events = SafeJson.optJsonArray(data, "events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject eventJson = SafeJson.optJsonObject(events, i);
				MessageCacheTable messageView = MessageCacheMapper.fromJson(SafeJson
						.optJsonObject(eventJson, "messageView"));
				// Events for messages that MessageFacade reports as removed are skipped before
				// their type is read.
				if (MessageFacade.getInstance().isRemoved(messageView.getId()))
					continue;

				Message.Category cat = Message.Category.from(messageView.getCategory());
				DeltaDataType deltaType = DeltaDataType.from(SafeJson.optStringOrEmpty(eventJson, "type"));
				switch (deltaType) {
				case UPDATE:
				case SETTING:
					// DEFAULT-category messages are never saved on UPDATE, SETTING or ADD, but a
					// DELETE event still removes them.
					if (cat != Message.Category.DEFAULT)
						updateItems.add(messageView);
					break;
				case ADD:
					if (cat != Message.Category.DEFAULT)
						updateItems.add(messageView);

					// Own messages get an unread count of 0. Other messages with a count of 0 or
					// less get 1, except weekly news, post messages, school notices and unknown
					// categories. For example, another user's notice with count 0 stays at 0,
					// while another user's DEFAULT message goes to 1 but is only recorded in
					// addItemIds.
					if (StringUtils.equals(messageView.getSenderId(), Myself.get().getUserId()))
						messageView.setUnreadCount(0);
					else if (messageView.getUnreadCount() <= 0 && cat != Message.Category.NEWS_WEEKLY
							&& cat != Message.Category.POST_MESSAGE && cat != Message.Category.SCHOOL_NOTICE && cat != Message.Category.UNKNOWN)
						messageView.setUnreadCount(1);

					addItemIds.add(messageView.getId());
					break;
				case DELETE:
					deleteItems.add(messageView);
					break;
				default:
					break;
				}
			}
			// Messages whose room is dismissed are left out of updateMessage, but their rows stay
			// in updateItems and are still saved.
			for (MessageCacheTable item : updateItems) {
				Message msg = Message.from(item);
				if(msg.isRoomDismissed())
					continue;
				msg.setReceiptExpired(true);
				updateMessage.add(msg);
			}
		}

		public List<Message> getUpdateMessages() {
			return updateMessage;
		}

		public List<Message> getDeleteMessages() {
			List<Message> list = new ArrayList<Message>();
			for (MessageCacheTable item : deleteItems) {
				// Rebuilds the delete messages from each row's raw JSON on every call, returning a
				// new list each time.
				list.add(MessageParser.parseMessage(SafeJson.parseObject(item.getRaw())));
			}
			return list;
		}

		public MessageAdditional getMessageAdditional() {
			return messageAdditional;
		}

		public boolean isShouldClearCacheMessage() {
			return shouldClearCacheMessage;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public long getLastTimestamp() {
			return lastTimestamp;
		}
	}

	@Override
	public void afterParse(ResponseData data) {
		applyResponse(data);
	}

	public void applyResponse(ResponseData responseData) {

		// Both checks run before any cache write, and either one alone forces a full clear.
		if (verifyMessages && !StringUtils.isEmpty(responseData.checkMessageId)
				&& !CacheManager.getInstance().hasMessage(responseData.checkMessageId)) {
			responseData.shouldClearCacheMessage = true;
		}
		if (responseData.lastTimestamp == -1) {
			responseData.shouldClearCacheMessage = true;
		}

		// A clear empties both row lists and returns early, so nothing is saved, deleted or
		// fetched; updateMessage keeps what the constructor built.
		if (responseData.shouldClearCacheMessage) {
			responseData.updateItems.clear();
			responseData.deleteItems.clear();
			CacheManager.getInstance().clearMessages();
			return;
		}
		CacheManager.getInstance().saveMessages(responseData.updateItems);
		CacheManager.getInstance().deleteMessages(responseData.deleteItems);

		if (!responseData.getUpdateMessages().isEmpty()) {
			MessageFacade.getInstance().fetchMissingSenders(responseData.getUpdateMessages());
			MessageFacade.getInstance().fetchMissingClassrooms(responseData.getUpdateMessages());
		}
	}

	@Override
	public String getPath() {
		return "portal/user/messages/change/v2";
	}

}
