/*
 * Holds one comment on a punch result, built either from an id and text through the constructor or
 * by parse from a JSON object. parse fills the optional parts too: audio only when its key exists,
 * pictures through ImageParser, and both times as longs that are 0 when missing.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a punch result: text, voice and pictures, and the result it belongs to.
 */
public class PunchResultComment implements Serializable {

    private String id;
    private String content;
    /**
     * Defaults to "" so a comment built by the constructor alone still has a non-null result id.
     */
    private String resultId = "";
    private Audio audio;
    private List<Image> images;
    private long createTime;
    private long timestamp;

    public PunchResultComment(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public static PunchResultComment parse(JSONObject json) {
        PunchResultComment comment = new PunchResultComment(SafeJson.optStringOrEmpty(json, "id"),
                SafeJson.optStringOrEmpty(json, "content"));
        comment.resultId = SafeJson.optStringOrEmpty(json, "resultId");
        // Without the "audio" key the field stays null, so callers of getAudio must handle null.
        if (SafeJson.hasKey(json, "audio")) {
            comment.audio = AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio"));
        }
        comment.images = ImageParser.parseImages(SafeJson.optJsonArray(json, "images"));
        // createTime and timestamp are read separately, and either may be 0 when its key is
        // missing.
        comment.createTime = SafeJson.optLong2(json, "createTime", 0L);
        comment.timestamp = SafeJson.optLong2(json, "timestamp", 0L);
        return comment;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getResultId() {
        return resultId;
    }

    public Audio getAudio() {
        return audio;
    }

    public List<Image> getImages() {
        return images;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
