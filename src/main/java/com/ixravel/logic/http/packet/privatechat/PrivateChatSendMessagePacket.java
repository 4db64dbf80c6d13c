/*
 * Posts a message described by a SendPrivateChatMessageRequest and handles the reply while
 * parsing. A returned "messageView" is mapped to a cache row for the request's receiver and saved
 * at once. A non-empty "message" text is passed as an exception to the global error handler, if
 * one is set. There is no afterParse override, so these side effects happen inside the
 * ResponseData constructor.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.packet.parser.classroom.PrivateChatMessageCacheMapper;
import com.ixravel.logic.http.request.privatechat.SendPrivateChatMessageRequest;

import org.json.JSONObject;

public class PrivateChatSendMessagePacket extends ServerHttpPacket {

	public class ResponseData extends HttpResponseData {

		PrivateChatMessageCacheTable messageCacheTable;

		public ResponseData(JsonString jsonString) {
			super(jsonString);

			JSONObject data = jsonString.toJsonObject();
			if (data.has("messageView")) {
				messageCacheTable = PrivateChatMessageCacheMapper.fromJson(
						SafeJson.optJsonObject(data, "messageView"),
						((SendPrivateChatMessageRequest) request).getReceiver());
				CacheManager.getInstance().savePrivateChatMessage(
						messageCacheTable);
			}

			if (data.has("message")) {
				String message = data.optString("message");
				// A present but empty message does nothing. Otherwise an exception is built from
				// the fixed value 1 and the server text, and it can fire in the same response that
				// saved a message.
				if (StringUtils.isNotEmpty(message)) {
					if (MiscFacade.getInstance().getErrorHandler() != null)
						MiscFacade.getInstance().getErrorHandler()
								.execute(
										new HttpRequestPacketException(1,
												message));
				}

			}
		}

		public PrivateChatMessageCacheTable getMessageCacheTable() {
			return messageCacheTable;
		}
	}

	public PrivateChatSendMessagePacket(SendPrivateChatMessageRequest request) {
		super(request);
	}

	@Override
	public HttpResponseData parseResponse(JsonString jsonString) {
		return createResponse(jsonString);
	}

	@Override
	public String getPath() {
		return "v2/paperslip/send/pack/" + getToken();
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

	public ResponseData createResponse(JsonString jsonString) {
		return new ResponseData(jsonString);
	}

}
