/*
 * Parses one live-class recording from JSON through the static parse method and exposes it
 * read-only. The strings are read with optStringOrEmpty and the two times with optLong2, using 0L
 * as the fallback.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One recording of a live class: title, video URL, duration in ms and the time recording began.
 */
public class BackVideo implements Serializable {

    private String title = "";
    private String url = "";
    private long duration;
    private long recordTime;

    public static BackVideo parse(JSONObject json) {
        BackVideo video = new BackVideo();
        video.title = SafeJson.optStringOrEmpty(json, "title");
        video.url = SafeJson.optStringOrEmpty(json, "url");
        // Milliseconds, per the class doc, so 90000 is a 90-second recording.
        video.duration = SafeJson.optLong2(json, "duration", 0L);
        video.recordTime = SafeJson.optLong2(json, "recordTime", 0L);
        return video;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public long getRecordTime() {
        return recordTime;
    }
}
