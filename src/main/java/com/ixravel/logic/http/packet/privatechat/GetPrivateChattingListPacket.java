/*
 * Fetches the whole private chatting list and replaces the cached list with it. parseResponse
 * builds a ResponseData, which reads either the old protocol or the v2 protocol depending on
 * whether the current user is a special user. afterParse then hands it to applyResponse, which
 * stores the cursors, clears and refills the chatting cache, and saves each conversation's last
 * message. The request path is chosen by the same isDeprecatedProtocol flag. toCacheTable is
 * shared with the incremental list update.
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
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.packet.parser.classroom.PrivateChatMessageCacheMapper;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChattingModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPrivateChattingListPacket extends ServerHttpPacket {

	public class ResponseData extends HttpResponseData {

		/**
		 * Both cursors start at -2 and keep that value on the old protocol, because
		 * parseDeprecateProtocol never sets them.
		 */
		long chattingListSequence = -2L;// 对话列表游标
		long privateChatMessageSequence = -2L;// 消息列表游标

		List<PrivateChattingCacheTable> cacheList = new ArrayList<PrivateChattingCacheTable>();
		/**
		 * Keyed by the space-stripped participant id, so if a participant appears twice only the
		 * last message seen is kept.
		 */
		Map<String, PrivateChatMessageCacheTable> lastMessages = new HashMap<String, PrivateChatMessageCacheTable>();

		public ResponseData(JsonString jsonString) {
			super(jsonString);

			JSONObject data = jsonString.toJsonObject();
			if (isDeprecatedProtocol()) {
				parseDeprecateProtocol(data);
				return;
			}

			// 游标
			chattingListSequence = SafeJson.optLong2(data, "lastTimestamp",
					-2L);
			// The v2 response carries a single timestamp, which seeds both the list cursor and the
			// message cursor.
			privateChatMessageSequence = chattingListSequence;

			// 对话列表及最新消息
			JSONArray chattingsArray = SafeJson.optJsonArray(data, "chattings");
			for (int index = 0; index < chattingsArray.length(); index++) {
				JSONObject chattingObject = SafeJson.optJsonObject(
						chattingsArray, index);

				PrivateChattingModel chattingModel = PrivateChattingModel
						.from(chattingObject);
				String participantId = deleteSpaceForUserId(chattingModel
						.getParticipantId());
				// Entries whose id is null or made only of spaces are skipped, so they reach
				// neither cacheList nor lastMessages.
				if (participantId.length() > 0) {
					chattingModel.setParticipantId(participantId);
					// 填充聊天室ID
					String roomId = CacheManager.getInstance()
							.getRoomIdByUser(participantId);
					chattingModel.setRoomId(roomId);

					PrivateChattingCacheTable cacheEntity = GetPrivateChattingListPacket
							.toCacheTable(chattingModel);

					cacheList.add(cacheEntity);

					if (SafeJson.hasKey(chattingObject, "message")) {
						PrivateChatMessageCacheTable lastMessage = PrivateChatMessageCacheMapper
								.fromJson(SafeJson.optJsonObject(
										chattingObject, "message"),
										participantId);

						lastMessages.put(participantId, lastMessage);
						// If the last message's conversation id equals its sender id and the
						// message is newer than the opposite read cursor, the cache row's cursor
						// is raised to the message time. For example, cursor 100 and a message at
						// 150 give 150; the model itself is left unchanged.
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

				}
			}

		}

		private String deleteSpaceForUserId(String userId) {
			if (userId != null) {
				// Removes every space anywhere in the id, not only at the ends; tabs and other
				// whitespace stay.
				return userId.replaceAll(" ", "");
			}
			return "";
		}

		/**
		 * Old protocol: each entry carries a participant user object; no room id or timestamp is
		 * filled into the cache row.
		 */
		private void parseDeprecateProtocol(JSONObject data) {
			JSONArray chattingsArray = SafeJson.optJsonArray(data, "chattings");
			for (int index = 0; index < chattingsArray.length(); index++) {
				JSONObject chattingObject = SafeJson.optJsonObject(
						chattingsArray, index);

				PrivateChattingCacheTable cacheEntity = new PrivateChattingCacheTable();
				User user = UserParser.parse(SafeJson.optJsonObject(
						chattingObject, "participant"));
				String participantId = deleteSpaceForUserId(user.getId());
				if (participantId.length() > 0) {
					user.setId(participantId);
					// The message object is mapped here without first checking that the "message"
					// key exists.
					PrivateChatMessageCacheTable lastMessage = PrivateChatMessageCacheMapper
							.fromJson(SafeJson.optJsonObject(chattingObject,
									"message"), user.getId());
					lastMessages.put(user.getId(), lastMessage);

					cacheEntity.setParticipantId(user.getId());
					cacheEntity.setUnreadCount(SafeJson.optIntOrZero(
							chattingObject, "unread"));
					/**
					 * 如果是旧版本接口，需要把oppositeReadCursor和readCursor设置为最大，
					 * 否则private chat的消息发送方会一直显示“正在发送”的loading状态而不显示发送成功的状态
					 */
					cacheEntity.setOppositeReadCursor(System
							.currentTimeMillis());
					// Both cursors take the current time from two separate calls, so they may
					// differ by a millisecond or so.
					cacheEntity.setReadCursor(System.currentTimeMillis());

					cacheList.add(cacheEntity);
				}

			}
		}
	}

	@Override
	public HttpResponseData parseResponse(JsonString jsonString) {
		return createResponse(jsonString);
	}

	@Override
	public void afterParse(HttpResponseData response) {
		ResponseData responseData = (ResponseData) response;
		// The cast holds because parseResponse always returns this class's ResponseData.
		applyResponse(responseData);
	}

	@Override
	public String getPath() {
		if (isDeprecatedProtocol())
			return "paperslip/" + getToken() + "?size=100";
		else
			return "v2/chatting/" + getToken();
	}

	/**
	 * 是否是旧版本接口
	 */
	private boolean isDeprecatedProtocol() {
		return MiscFacade.getInstance().isSpecialUser();
	}

	public ResponseData createResponse(JsonString jsonString) {
		return new ResponseData(jsonString);
	}

	public void applyResponse(ResponseData responseData) {
		CacheManager.getInstance().setPreference3(
				responseData.chattingListSequence);
		CacheManager.getInstance().setPreference4(
				responseData.privateChatMessageSequence);

		// Clearing before saving makes this a full replacement: conversations missing from the
		// response drop out of the cached list. Messages are not cleared here, only saved.
		CacheManager.getInstance().clearPrivateChattings();
		CacheManager.getInstance().savePrivateChattings(responseData.cacheList);

		CacheManager.getInstance().savePrivateChatMessages(
				responseData.lastMessages.values());
	}

	/**
	 * Copies the model's cursors, timestamp, unread count and room id into a new cache row.
	 * Callers may then raise the opposite read cursor on the copy without touching the model.
	 */
	public static PrivateChattingCacheTable toCacheTable(
			PrivateChattingModel chattingModel) {

		PrivateChattingCacheTable cacheEntity = new PrivateChattingCacheTable();
		cacheEntity.setOppositeReadCursor(chattingModel
				.getOppositeReadCursor());
		cacheEntity.setParticipantId(chattingModel.getParticipantId());
		cacheEntity.setReadCursor(chattingModel.getReadCursor());
		cacheEntity.setTimestamp(chattingModel.getTimestamp());
		cacheEntity.setUnreadCount(chattingModel.getUnreadCount());
		cacheEntity.setRoomId(chattingModel.getRoomId());
		return cacheEntity;
	}
}
