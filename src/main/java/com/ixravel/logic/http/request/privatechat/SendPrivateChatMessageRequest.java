/*
 * Built with the message id, which stays fixed, while the rest of the content is filled in
 * afterwards through setters. Only the receiver can be read back. None of the setters check or
 * copy their input, so any field left unset stays null.
 */
package com.ixravel.logic.http.request.privatechat;

import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * Sends a private chat message (its media already uploaded) to one receiver; the id is the one the
 * client gave the message, and status the sender's chat status.
 */
public class SendPrivateChatMessageRequest extends AbstractRequest {

    /**
     * Final and assigned only by the constructor, so one request object always refers to the same
     * client message; sending under a different id needs a new object.
     */
    private final String id;
    private String receiver;
    private String content;
    private List<Image> images;
    private Audio audio;
    private Video video;
    private List<MessageAttachment> attachments;
    private Extras extras;
    private String status;

    public SendPrivateChatMessageRequest(String id) {
        this.id = id;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
