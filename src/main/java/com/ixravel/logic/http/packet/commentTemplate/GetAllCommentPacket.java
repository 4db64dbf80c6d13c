/*
 * Builds a GET request for every comment template of one type; with no body, both the user's token
 * and the type travel as path segments.
 */
package com.ixravel.logic.http.packet.commentTemplate;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

/**
 * 获取评语
 *
 */
public class GetAllCommentPacket extends ServerHttpPacket<HttpResponseData>{

	private String type;
	
	/**
	 *GET方式请求
	 */
	public GetAllCommentPacket(String type) {
		this.type = type;
	}
	
	@Override
	public String getPath() {
		// String.concat throws NullPointerException on null, so type must be non-null; for type 2
		// the path ends in /<token>/2.
		return  "commentTemplate/getAllComment/".concat(Myself.get().getToken()).concat("/").concat(type);
	}
	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.GET;
	}
}
