/*
 * Builds a Video model from JSON: title, description and type as strings, and playTime, width and
 * height as ints. The cover and play URLs are the only fields passed through UrlAdapter before
 * storing; the rest are copied as read.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Video;

import org.json.JSONObject;

public class VideoParser {

    public static Video parseVideo(JSONObject obj) {
        Video video = new Video();
        video.setTitle(SafeJson.optStringOrEmpty(obj, "title"));
        video.setDesc(SafeJson.optStringOrEmpty(obj, "desc"));
        video.setCoverUrl(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "coverUrl")));
        video.setPlayUrl(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "playUrl")));
        video.setPlayTime(SafeJson.optInt2(obj, "playTime", 0));
        video.setType(SafeJson.optStringOrEmpty(obj, "type"));
        video.setWidth(SafeJson.optIntOrZero(obj, "width"));
        video.setHeight(SafeJson.optIntOrZero(obj, "height"));
        return video;
    }

}
