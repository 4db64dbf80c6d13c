/*
 * Converts a JSON object into an Audio model: the id string is run through UrlAdapter before it is
 * stored, duration and size are read as ints with 0 passed as fallback, and fileExtension is
 * copied as read.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Audio;

import org.json.JSONObject;

public class AudioParser {

    public static Audio parseAudio(JSONObject obj) {
        Audio audio = new Audio();
        audio.setId(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "id")));
        audio.setDuration(SafeJson.optInt2(obj, "duration", 0));
        audio.setFileExtension(SafeJson.optStringOrEmpty(obj, "fileExtension"));
        audio.setSize(SafeJson.optInt2(obj, "size", 0));
        return audio;
    }
}
