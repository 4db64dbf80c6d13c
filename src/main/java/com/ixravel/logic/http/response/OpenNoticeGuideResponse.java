/*
 * Reads the url value from a JSON response once, at construction; with no setter, it stays fixed
 * afterwards.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

public class OpenNoticeGuideResponse extends HttpResponseData {

	private String url;

	public OpenNoticeGuideResponse(JsonString json) {
		url = SafeJson.optStringOrEmpty(json.toJsonObject(), "url");
	}

	public String getUrl() {
		return url;
	}
}
