/*
 * Builds a POST request that creates one comment template for the current user. The constructor
 * stores the type and text, getPath puts the user's token into the URL, and getParams sends type,
 * comment and an isTop flag as the JSON body.
 */
package com.ixravel.logic.http.packet.commentTemplate;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增评语
 *
 */
public class AddCommentPacket  extends ServerHttpPacket<HttpResponseData> {
	
	/**
	 * Nothing in this class changes this field, so every request sends isTop as 0.
	 */
	private int isTop = 0;
	private String commentType;
	private String comment;
	 
	
	
	public AddCommentPacket(String commentType,String comment) {
		super();
		this.commentType = commentType;
		this.comment = comment;
	}


	@Override
	public String getPath() {
		return "commentTemplate/addComment/".concat(Myself.get().getToken());
	} 
	
	@Override
	protected JSONObject getParams() {
		JSONObject json = new JSONObject();
        try {
            json.put("type", commentType);
            json.put("comment",comment);
            json.put("isTop", isTop);
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return json;
	}


	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

}
