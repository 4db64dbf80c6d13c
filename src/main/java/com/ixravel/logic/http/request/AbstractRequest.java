/*
 * Base for request bodies: validate accepts any input unless a subclass overrides it, and toJson
 * turns the object's bean properties into JSON through JsonConverter.
 */
package com.ixravel.logic.http.request;

import com.ixravel.commons.JsonConverter;

import org.json.JSONObject;

public abstract class AbstractRequest {
	
	/**
	 * Role name strings shared by all request types.
	 */
	public static String ROLE_TEACHER = "TEACHER";
	public static String ROLE_STUDENT = "STUDENT";
	public static String ROLE_PARENT = "PARENT";
	
	public void validate() throws IllegalArgumentException {
		
	}
	
	public JSONObject toJson(){
		
		return JsonConverter.toJsonFromBean(this);
		
	}			
	
}
