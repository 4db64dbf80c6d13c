/*
 * Reads the mute flag from a JSON response at construction; the false initializer is overwritten
 * there, and no setter exists.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

public class PushVoiceSettingResponse extends HttpResponseData {

	private boolean mute = false;

	public PushVoiceSettingResponse(JsonString json) {
		mute = SafeJson.optBoolean(json.toJsonObject(), "mute");
	}

	public boolean isMute() {
		return mute;
	}
}
