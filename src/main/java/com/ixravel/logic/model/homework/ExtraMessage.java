/*
 * Parses a homework follow-up message from JSON entirely in its constructor, mapping plain fields
 * with SafeJson and media with the image, audio, video, attachment and extras parsers. Every field
 * except sender is written only there and has no setter. The constructor leaves sender null;
 * getSenderId and setSender, alongside the SenderAware interface, let outside code look up the
 * user and attach it afterwards.
 */
package com.ixravel.logic.model.homework;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.SenderAware;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.http.packet.parser.ExtrasParser;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.MessageAttachmentParser;
import com.ixravel.logic.http.packet.parser.VideoParser;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A follow-up message added to a homework after publishing (more text, voice, pictures, files).
 * The sender comes as an id; the repository fills in the user.
 */
public class ExtraMessage implements SenderAware, Serializable {

    private String id;
    private String type;
    private String senderId;
    private String classroomId;
    private String content;
    private long createTime;
    private List<Image> images;
    private Audio audio;
    private Video video;
    private List<MessageAttachment> attachments;
    private Extras extras;
    private User sender;

    /**
     * Fields guarded by hasKey (audio, video and extras) stay null when their key is absent, so
     * callers of those getters must null-check.
     */
    public ExtraMessage(JSONObject json) {
        id = SafeJson.optStringOrEmpty(json, "id");
        type = SafeJson.optStringOrEmpty(json, "type");
        senderId = SafeJson.optStringOrEmpty(json, "senderId");
        classroomId = SafeJson.optStringOrEmpty(json, "classroomId");
        content = SafeJson.optStringOrEmpty(json, "content");
        // Passes 0L as the fallback value for a missing time.
        createTime = SafeJson.optLong2(json, "createTime", 0L);
        images = ImageParser.parseImages(SafeJson.optJsonArray(json, "images"));
        if (SafeJson.hasKey(json, "audio")) {
            audio = AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio"));
        }
        if (SafeJson.hasKey(json, "video")) {
            video = VideoParser.parseVideo(SafeJson.optJsonObject(json, "video"));
        }
        // The key read here is spelled "attachements"; changing the string literal changes which
        // JSON field feeds attachments.
        attachments = ListParser.parseList(SafeJson.optJsonArray(json, "attachements"), MessageAttachmentParser::parseAttachment);
        if (SafeJson.hasKey(json, "extras")) {
            extras = ExtrasParser.parseExtras(SafeJson.optJsonObject(json, "extras"));
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<Image> getImages() {
        return images;
    }

    public Audio getAudio() {
        return audio;
    }

    public Video getVideo() {
        return video;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public Extras getExtras() {
        return extras;
    }

    public User getSender() {
        return sender;
    }

    /**
     * Fills in the user that the constructor leaves out; until this runs, getSender returns null.
     */
    public void setSender(User sender) {
        this.sender = sender;
    }
}
