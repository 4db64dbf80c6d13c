/*
 * Requests one page of categorized messages by GET, with category, size, status and timestamp all
 * in the query string. The data object is parsed into a MessageCategory through MessageParser.
 * afterParse then converts the messages from both getMessagesOn and getMessagesOff into cache rows
 * and saves them in one call.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageCategoryPacket extends ServerHttpPacket<MessageCategoryPacket.ResponseData> {

	private MessageCategory.Category category;
	private int size;
	private MessageCategory.Status status;
	private long timestamp;

	public MessageCategoryPacket(MessageCategory.Category category, int size, MessageCategory.Status status, long timestamp) {
		this.category = category;
		this.size = size;
		this.status = status;
		this.timestamp = timestamp;
	}

	@Override
	public String getPath() {
		// A GET has no body, so every filter is in the URL; category uses the enum name while
		// status uses getName, so for size 20 and timestamp 0 the URL ends in
		// &size=20&status=<name>&timestamp=0.
		return "portal/v2/user/messages/categorized?category=" + category.name() + "&size=" + size + "&status="
				+ status.getName() + "&timestamp=" + timestamp;
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.GET;
	}

	public ResponseData parseResponse(JsonString json) {
		return new ResponseData(json);
	}

	public class ResponseData extends HttpResponseData {

		private MessageCategory messageCategory;

		public ResponseData(JsonString json) {
			JSONObject data = SafeJson.optJsonObject(json.toJsonObject(), "data");
			messageCategory = MessageParser.parseCategory(data);
		}

		public MessageCategory getMessageCategory() {
			return messageCategory;
		}
	}

	public void afterParse(ResponseData responseData) {
		// The base class handling runs first, then the cache write.
		super.afterParse(responseData);
		MessageCategory mc = responseData.getMessageCategory();
		// A null MessageCategory from the parser skips caching entirely.
		if (mc != null) {
			List<MessageCacheTable> list = new ArrayList<MessageCacheTable>();
			for (Message msg : mc.getMessagesOn()) {
				list.add(MessageCacheMapper.fromMessage(msg));
			}
			for (Message msg : mc.getMessagesOff()) {
				list.add(MessageCacheMapper.fromMessage(msg));
			}

			// When both lists are empty the cache is not called at all.
			if (!list.isEmpty()) {
				CacheManager.getInstance().saveMessages(list);
			}
		}
	}
}
