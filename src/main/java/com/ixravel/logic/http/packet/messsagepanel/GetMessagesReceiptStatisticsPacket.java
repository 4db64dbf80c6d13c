package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.MessageReceiptParser;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessagesReceiptStatisticsPacket extends ServerHttpPacket<GetMessagesReceiptStatisticsPacket.ResponseData> {

	@Override
	protected boolean isErrorReportSkipped() {
		return true;
	}

	public GetMessagesReceiptStatisticsPacket(List<String> messageIds) {
		// The ids go in as the request body's "messages" field through AbstractRequest.
		super(new Request(messageIds));
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

	@Override
	public String getPath() {
		return "portal/receipted/v2";
	}

	@Override
	public ResponseData parseResponse(JsonString response) {
		return new ResponseData(response);
	}

	private static class Request extends AbstractRequest {

		private List<String> messages;

		public Request(List<String> messageIds) {
			this.messages = messageIds;
		}
	}

	public class ResponseData extends HttpResponseData {

		Map<String, Message.Receipt> receiptsMap = new HashMap<String, Message.Receipt>();

		public ResponseData(JsonString response) {
			JSONArray receiptsArray = SafeJson.optJsonArray(SafeJson.optJsonObject(response.toJsonObject(), "data"), "receipted");

			for (int i = 0; i < receiptsArray.length(); i++) {
				JSONObject reciptJSONObject = SafeJson.optJsonObject(receiptsArray, i);
				String messageId = SafeJson.optStringOrEmpty(reciptJSONObject, "id");
				Message.Receipt receipt = MessageReceiptParser.parse(reciptJSONObject);
				// Receipts are keyed by "id"; a missing id maps to "", and a duplicate id keeps
				// the last receipt.
				receiptsMap.put(messageId, receipt);
			}
		}

		public Message.Receipt getReceipt(String messageId) {
			// Returns null for ids that were not in the response.
			Message.Receipt receipt = receiptsMap.get(messageId);
			return receipt;
		}
	}
}
