/*
 * Populates a MessageContent passed in by the caller rather than creating one. The id, title,
 * content, from, images and attachments are set on every call, while audio, video and extras are
 * set only when their keys exist, each delegated to its own parser.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.MessageContent;

import org.json.JSONObject;

public class MessageContentParser {

    public static void fillMessageContent(MessageContent messageContent, JSONObject obj) {
        messageContent.setId(SafeJson.optStringOrEmpty(obj, "id"));
        messageContent.setTitle(SafeJson.optStringOrEmpty(obj, "title"));
        messageContent.setContent(SafeJson.optStringOrEmpty(obj, "content"));
        messageContent.setFrom(SafeJson.optStringOrEmpty(obj, "from"));
        messageContent.setImages(ImageParser.parseImages(SafeJson.optJsonArray(obj, "images")));
        if (SafeJson.hasKey(obj, "audio")) {
            messageContent.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(obj, "audio")));
        }
        if (SafeJson.hasKey(obj, "video")) {
            messageContent.setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(obj, "video")));
        }
        // Attachments come from the attachements key, each element parsed by
        // MessageAttachmentParser.parseAttachment; unlike audio or video, no presence check guards
        // this call.
        messageContent.setAttachments(ListParser.parseList(SafeJson.optJsonArray(obj, "attachements"),MessageAttachmentParser::parseAttachment));
        if (SafeJson.hasKey(obj, "extras")) {
            messageContent.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(obj, "extras")));
        }
    }
}
