/*
 * Copies one audio record's id, URL, duration, file extension and size from JSON into a
 * GrowthRecordAudio, with empty or zero defaults.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.growth.GrowthRecordAudio;

import org.json.JSONObject;

public class GrowthRecordAudioParser {

    public static GrowthRecordAudio parseGrowthRecordAudio(JSONObject json) {
        GrowthRecordAudio growthRecordAudio = new GrowthRecordAudio();
        growthRecordAudio.setRecordId(SafeJson.optStringOrEmpty(json, "recordId"));
        // The audio URL is rewritten by UrlAdapter.convertTencentUrl before it is stored, so the
        // model never keeps the raw server value.
        growthRecordAudio.setAudioUrl(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(json, "audioUrl")));
        growthRecordAudio.setDuration(SafeJson.optInt2(json, "duration", 0));
        growthRecordAudio.setFileExtension(SafeJson.optStringOrEmpty(json, "fileExtension"));
        growthRecordAudio.setSize(SafeJson.optInt2(json, "size", 0));
        return growthRecordAudio;
    }

}
