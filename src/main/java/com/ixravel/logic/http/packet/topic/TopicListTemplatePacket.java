/*
 * Builds a GET request for the list of topic templates, with only the current user's token in the
 * path, and returns true from isCacheEnabled.
 */
package com.ixravel.logic.http.packet.topic;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

public class TopicListTemplatePacket extends ServerHttpPacket<HttpResponseData> {

	@Override
	public String getPath() {
		return "topic/list/template/".concat(Myself.get().getToken());
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return com.ixravel.core.network.HttpRequestClient.Method.GET;
	}

	@Override
	protected boolean isCacheEnabled() {
		return true;
	}
}
