/*
 * Builds a POST request that saves a whole list of comment templates at once. getParams turns each
 * CommentTemplate into a JSON object with id, creator role, type, text and delete flag, and sends
 * them as an array under commentList. Unlike the single-comment requests, the path carries no user
 * token.
 */
package com.ixravel.logic.http.packet.commentTemplate;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.template.CommentTemplate;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存全部点评模版
 *
 */
public class SaveCommentTemplatePacket  extends ServerHttpPacket<HttpResponseData>{
	List<CommentTemplate> comments;
	

	public SaveCommentTemplatePacket(List<CommentTemplate> comments) {
		super();
		this.comments = comments;
	}


	@Override
	protected JSONObject getParams() { 	
		JSONObject json = new JSONObject();
        try {
        	JSONArray commentList = new JSONArray();
        	// A null list still yields a body, with commentList as an empty array rather than a
        	// missing key.
        	if(comments != null){
            	for (int i = 0; i < comments.size(); i++) {
            		JSONObject commentJson = new JSONObject();
            		commentJson.put("id", comments.get(i).getId());
                	commentJson.put("createRole", comments.get(i).getCreateRole());
                	commentJson.put("type", comments.get(i).getType());
                	commentJson.put("comment", comments.get(i).getComment());
                	commentJson.put("deleteFlag", comments.get(i).getDeleteFlag());
                	// Array order follows list order, so a list of two templates gives two entries
                	// at indexes 0 and 1.
                	commentList.put(commentJson);
    			}
        		
        	}
        	json.put("commentList", commentList);
        	
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return json;
	}

	@Override
	public HttpRequestClient.Method getMethod() {
		return HttpRequestClient.Method.POST;
	}

	@Override
	public String getPath() {
		return "commentTemplate/save/";
	}
}
