/*
 * Holds a ready-made message: its title, text and tag, plus pictures, a video, attachments and
 * extra data, each set and read through plain accessors.
 */
package com.ixravel.logic.model.template;

import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;
import java.util.List;
import com.ixravel.logic.model.Extras;
import java.io.Serializable;

/**
 * A ready-made message text with media, offered when writing a message.
 */
public class CommonTemplate implements Serializable {

    /**
     * Text fields start as empty strings. Images, extras, video and attachments stay null until
     * their setters are called, so those getters can return null.
     */
    private String title = "";
    private String content = "";
    private String tag = "";
    /**
     * Lists are stored as passed in. A caller holding the same list can therefore change what this
     * template returns.
     */
    private List<Image> images;
    private Extras extras;
    private Video video;
    private List<MessageAttachment> attachments;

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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }
}
