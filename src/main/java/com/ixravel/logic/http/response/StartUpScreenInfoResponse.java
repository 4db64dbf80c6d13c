/*
 * Reads start-up screen fields from JSON in its constructor and keeps a background width ratio,
 * which is clamped when it is read.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

public class StartUpScreenInfoResponse extends HttpResponseData {

	//引导页url
	private String tipUrl;
	private String redirectUrl;

	//背景图，如果有的话
	private String path;

	//背景图片宽占屏幕的比例，超出0到1时取默认值
	private float widthRatio;

	private static final float DEFAULT_WIDTH_RATIO = 0.7f;
	
	public StartUpScreenInfoResponse(JSONObject jo){
		tipUrl = SafeJson.optStringOrEmpty(jo, "tipUrl");
		redirectUrl = SafeJson.optStringOrEmpty(jo, "redirectUrl");
		path = SafeJson.optStringOrEmpty(jo, "path");
		// DEFAULT_WIDTH_RATIO is the fallback passed for this key, and the range is not checked
		// until getWidthRatio.
		widthRatio = SafeJson.optFloat(jo, "widthRatio", DEFAULT_WIDTH_RATIO);

	}
	
	public String getTipUrl() {
		return tipUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getPath() {
		return path;
	}

	public float getWidthRatio() {
		// A value outside 0..1 resets the stored field to 0.7, so 1.5 returns 0.7, while 0 and 1
		// pass through unchanged.
		if(widthRatio > 1 || widthRatio < 0){
			widthRatio = DEFAULT_WIDTH_RATIO;
		}
		return widthRatio;
	}
}
