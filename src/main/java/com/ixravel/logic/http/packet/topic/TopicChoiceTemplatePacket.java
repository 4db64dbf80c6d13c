/*
 * Builds a GET request for the template of one topic choice, with the current user's token and the
 * choice id as path segments, as in topic/choice/template/<token>/<choiceId>.
 */
package com.ixravel.logic.http.packet.topic;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

public class TopicChoiceTemplatePacket extends ServerHttpPacket<HttpResponseData> {

	private String choiceId;

	public TopicChoiceTemplatePacket(String choiceId) {
		this.choiceId = choiceId;
	}

	@Override
	public String getPath() {
		return "topic/choice/template/".concat(Myself.get().getToken()).concat("/").concat(choiceId);
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return com.ixravel.core.network.HttpRequestClient.Method.GET;
	}

}
