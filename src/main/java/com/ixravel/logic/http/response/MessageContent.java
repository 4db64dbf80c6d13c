/*
 * Holds the parts shared by all message bodies. fill hands the JSON to
 * MessageContentParser.fillMessageContent, which fills this object. It implements
 * MessageContentable by exposing images, audio, video and attachments through the overridden
 * getters. The object is Serializable, so a whole body, with its media, can be stored or passed on
 * at once.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.packet.parser.MessageContentParser;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The part every kind of message body shares (homework, punch card, topic, ...): id, title, text,
 * where it was sent from, media, files and links. Subclasses add their own fields in fill.
 */
public class MessageContent implements MessageContentable, Serializable {

    private String id = "";
    private String title = "";
    private String content = "";
    private String from = "";
    /**
     * images and attachments start as empty lists, so a body that was never filled still returns
     * lists the caller can iterate, unless a setter later replaces them with null.
     */
    private List<Image> images = new ArrayList<>();
    /**
     * audio, video and extras have no default and stay null until set, so a reader must check them
     * before use.
     */
    private Audio audio;
    private Video video;
    private List<MessageAttachment> attachments = new ArrayList<>();
    private Extras extras;

    /** Reads the shared fields from a message body's JSON. */
    public void fill(JSONObject object) {
        // All reading is delegated to the parser, and fill keeps no state of its own beyond what
        // the parser writes into this object.
        MessageContentParser.fillMessageContent(this, object);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    /**
     * The passed list is stored by reference, not copied, so later changes to it show through
     * getImages.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    @Override
    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}
