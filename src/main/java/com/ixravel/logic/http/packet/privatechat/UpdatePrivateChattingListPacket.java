/*
 * Pulls chatting-list changes since a timestamp, up to 1000 per request, and merges them into the
 * cached list. Parsing turns ADD and UPDATE events into cache rows plus their last messages, and
 * DELETE events into participant ids. applyResponse then saves the rows and deletes the ids, or
 * triggers a full list fetch when the server answers -1. Unlike GetPrivateChattingListPacket, it
 * neither strips spaces from participant ids nor skips empty ones.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.db.entity.PrivateChattingCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.http.packet.parser.classroom.PrivateChatMessageCacheMapper;
import com.ixravel.logic.model.privatechat.PrivateChattingModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePrivateChattingListPacket extends ServerHttpPacket {

	private long timestamp;

	public class ResponseData extends HttpResponseData {
		List<PrivateChattingModel> chattingModels = new ArrayList<PrivateChattingModel>();
		List<String> deleteChattingIds = new ArrayList<String>();
		List<PrivateChattingCacheTable> cacheList = new ArrayList<PrivateChattingCacheTable>();
		Map<String, PrivateChatMessageCacheTable> lastMessages = new HashMap<String, PrivateChatMessageCacheTable>();
		long lastTimestamp;

		public ResponseData(JsonString jsonString) {
			super(jsonString);

			JSONObject data = jsonString.toJsonObject();

			// 对话列表及最新消息
			JSONArray chattingsArray = SafeJson.optJsonArray(data, "events");
			for (int index = 0; index < chattingsArray.length(); index++) {
				JSONObject chattingObject = SafeJson.optJsonObject(
						chattingsArray, index);
				PrivateChattingModel chattingModel = PrivateChattingModel
						.from(chattingObject);
				DeltaDataType type = DeltaDataType.from(SafeJson
						.optStringOrEmpty(chattingObject, "type"));
				// Types other than ADD, UPDATE and DELETE match no case, and the event is dropped.
				switch (type) {
				case ADD:
				case UPDATE:
					// 填充聊天室ID
					String roomId = CacheManager.getInstance().getRoomIdByUser(
							chattingModel.getParticipantId());
					chattingModel.setRoomId(roomId);
					chattingModels.add(chattingModel);

					// Uses the same conversion as the full list, so cache rows from both paths
					// carry the same fields.
					PrivateChattingCacheTable cacheEntity = GetPrivateChattingListPacket
							.toCacheTable(chattingModel);

					cacheList.add(cacheEntity);

					if (SafeJson.hasKey(chattingObject, "message")) {
						PrivateChatMessageCacheTable lastMessage = PrivateChatMessageCacheMapper
								.fromJson(SafeJson.optJsonObject(
										chattingObject, "message"),
										chattingModel.getParticipantId());
						lastMessages.put(chattingModel.getParticipantId(),
								lastMessage);

						// Same rule as the full list: a newer last message whose conversation id
						// equals its sender id raises the row's opposite read cursor to that
						// message's timestamp.
						if (StringUtils.equals(
								lastMessage.getConversationId(),
								lastMessage.getSenderId())
								&& lastMessage.getTimestamp() > chattingModel
										.getOppositeReadCursor()) {

							cacheEntity
									.setOppositeReadCursor(lastMessage
											.getTimestamp());
						}
					}
					break;
				case DELETE:
					deleteChattingIds.add(chattingModel.getParticipantId());
					break;
				}
			}

			// Read after the loop; -2 when the key is absent.
			lastTimestamp = SafeJson.optLong2(data, "lastTimestamp",
					-2L);
		}

		public List<PrivateChattingModel> getChattingModels() {
			return chattingModels;
		}

		public List<String> getDeleteChattingIds() {
			return deleteChattingIds;
		}

	}

	public UpdatePrivateChattingListPacket(long timestamp) {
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
		return "v2/chatting/change/" + getToken() + "?timestamp=" + timestamp
				+ "&size=1000";
	}

	public ResponseData createResponse(JsonString jsonString) {
		return new ResponseData(jsonString);
	}

	public void applyResponse(ResponseData responseData) {

		// -1 hands off to fetchConversationList and applies none of the parsed events.
		if (responseData.lastTimestamp == -1L) {// 全部更新
			PrivateChatFacade.getInstance().fetchConversationList();
		} else {
			// Only a positive value is stored in preference 3, the list cursor shared with the
			// full list fetch. For example, -2 or 0 leaves the old cursor in place while the
			// events below are still saved and deleted.
			if (responseData.lastTimestamp > 0) {
				CacheManager.getInstance().setPreference3(
						responseData.lastTimestamp);
			}
			CacheManager.getInstance().savePrivateChattings(
					responseData.cacheList);
			CacheManager.getInstance().deletePrivateChattings(
					responseData.deleteChattingIds);

		}

	}
}
