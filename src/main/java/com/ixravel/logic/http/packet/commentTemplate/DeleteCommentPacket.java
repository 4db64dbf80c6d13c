/*
 * Builds a POST request that deletes one comment template, identified by its id, creator role and
 * type. The current user's token goes in the path and all four values go in the JSON body.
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
 * 删除评语
 *
 */
public class DeleteCommentPacket extends ServerHttpPacket<HttpResponseData>{
	
	private String type;
	private String commentId;
	private String createRole;
	private String comment;
	 
	
	
	public DeleteCommentPacket(String commentIds, String createRole,String type,String comment) {
		super();
		this.commentId = commentIds;
		this.createRole = createRole;
		this.type = type;
		// A null comment becomes an empty string, so the body always carries a comment key;
		// org.json drops a key whose value is put as null.
		if(null == comment) {
            comment = "";
        }
		this.comment = comment;
	}
	
	/**
	 * The token is read from Myself each time getPath is called, not in the constructor.
	 */
	@Override
	public String getPath() {
		return "commentTemplate/deleteComment/".concat(Myself.get().getToken());
	} 
	
	@Override
	protected JSONObject getParams() {
		JSONObject json = new JSONObject();
        try {
            json.put("id", commentId);
            json.put("createRole",createRole);
            json.put("type", type);
            json.put("comment", comment);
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
