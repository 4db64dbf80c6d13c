/*
 * Turns a template JSON object into a CommonTemplate, copying title, content and tag as strings
 * and handing nested parts to ImageParser, ExtrasParser, VideoParser and MessageAttachmentParser.
 * Each nested part is set only when its key is present, so an absent key leaves the model's own
 * default in place.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.template.CommonTemplate;

import org.json.JSONObject;

public final class CommonTemplateParser {

    private CommonTemplateParser() {
    }

    public static CommonTemplate parseCommonTemplate(JSONObject json) {
        CommonTemplate template = new CommonTemplate();

        template.setTitle(SafeJson.optStringOrEmpty(json, "title"));
        template.setContent(SafeJson.optStringOrEmpty(json, "content"));
        template.setTag(SafeJson.optStringOrEmpty(json, "tag"));

        if (SafeJson.hasKey(json, "images")) {
            template.setImages(ImageParser.parseImages(SafeJson.optJsonArray(json, "images")));
        }

        if (SafeJson.hasKey(json, "extras")) {
            template.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(json, "extras")));
        }

        if (SafeJson.hasKey(json, "video")) {
            JSONObject videoObject = SafeJson.optJsonObject(json, "video");
            // The comparison is by reference against the shared SafeJson.EMPTY_OBJECT, so the
            // video is parsed only when a distinct object came back.
            if (videoObject != SafeJson.EMPTY_OBJECT) {
                template.setVideo(VideoParser.parseVideo(videoObject));
            }

        }

        // The JSON key read here is spelled "attachements", which differs from the setter's
        // spelling.
        if (SafeJson.hasKey(json, "attachements")) {
            template.setAttachments(MessageAttachmentParser.parseAttachments(SafeJson.optJsonArray(json, "attachements")));
        }

        return template;
    }
}
