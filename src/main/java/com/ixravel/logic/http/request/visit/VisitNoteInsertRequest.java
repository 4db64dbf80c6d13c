/*
 * Describes a visit note with text, an optional audio clip and a creation time, and presents
 * itself as a MessageContentable so that upload code can treat it like a message. It supports only
 * text and audio: the image, video and attachment accessors return null.
 */
package com.ixravel.logic.http.request.visit;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VisitNoteInsertRequest extends AbstractRequest implements MessageContentable {
    private String content;

    /**
     * Set from the clock when the object is created, not when it is sent; setDate overrides it.
     */
    private long date = System.currentTimeMillis();

    private Audio audio;

    public VisitNoteInsertRequest() {

    }

    public VisitNoteInsertRequest(String content, Audio audio) {

        this.content = content;
        this.audio = audio;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * Returns a new one-element list holding this request, so the note itself is the only content
     * to upload.
     */
    public List<? super MessageContentable> getUploadableContent() {
        List<MessageContentable> contentables = new ArrayList<>();
        contentables.add(this);

        return contentables;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }

    @Override
    public List<Image> getImages() {
        return null;
    }

    @Override
    public Video getVideo() {
        return null;
    }
}
