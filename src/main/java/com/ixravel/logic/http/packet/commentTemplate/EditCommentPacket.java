/*
 * Builds a POST request that updates one existing comment template. It sends the template's id,
 * creator role, type and new text as JSON, with the current user's token in the path.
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
 * 编辑评语
 *
 */
public class EditCommentPacket extends ServerHttpPacket<HttpResponseData>{
	
	private String type;
	private String commentId;
	private String createRole;
	private String comment;


	public EditCommentPacket(String commentId, String createRole, String type, String comment) {
		super();
		this.commentId = commentId;
		this.createRole = createRole;
		this.type = type;
		// Unlike in the delete request, a null comment is stored as is, so getParams leaves the
		// comment key out of the body, because org.json removes a key put with null.
		this.comment = comment;
	}
	
	@Override
	public String getPath() {
		return "commentTemplate/editComment/".concat(Myself.get().getToken());
	} 
	
	@Override
	protected JSONObject getParams() {
		JSONObject json = new JSONObject();
        try {
            json.put("id", commentId);
            json.put("createRole",createRole);
            json.put("type", type);
            json.put("comment",comment);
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
