/*
 * Parses a post from JSON. title and content fall back to empty strings, but url and image use
 * optStringOrNull, so those two can be null and callers must check them.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.VideoParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A post of the app's own (a system article or a video): title, page, video, text and cover image.
 */
public class Post implements Serializable {

    private String title;
    private String url;
    private Video video;
    private String content;
    private String image;

    public static Post parse(JSONObject json) {
        Post post = new Post();
        post.title = SafeJson.optStringOrEmpty(json, "title");
        post.url = SafeJson.optStringOrNull(json, "url");
        post.content = SafeJson.optStringOrEmpty(json, "content");
        post.image = SafeJson.optStringOrNull(json, "image");
        // The video is parsed only when the key is present. Otherwise video stays null, so a post
        // without one has no Video object.
        if (SafeJson.hasKey(json, "video")) {
            post.video = VideoParser.parseVideo(SafeJson.optJsonObject(json, "video"));
        }
        return post;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Video getVideo() {
        return video;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
