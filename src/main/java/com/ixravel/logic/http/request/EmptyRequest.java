/*
 * Shared singleton for calls that send no body. toJson returns null instead of serializing the
 * object.
 */
package com.ixravel.logic.http.request;

import org.json.JSONObject;

public class EmptyRequest extends AbstractRequest {
	private EmptyRequest() {}
	
	public static final EmptyRequest instance = new EmptyRequest();
	
	@Override
	public JSONObject toJson() {
		return null;
	}
}
