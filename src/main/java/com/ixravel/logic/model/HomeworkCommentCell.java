/*
 * Plain bean for one teacher comment. The id, resultId and content start empty, timestamp starts
 * at 0, and audio and images stay null until set.
 */
package com.ixravel.logic.model;

import java.util.List;
import java.io.Serializable;

/**
 * A teacher's comment on a homework result: text, voice and images.
 */
public class HomeworkCommentCell implements Serializable {

    private String id = "";
    private String resultId = "";
    private String content = "";
    private long timestamp;
    private Audio audio;
    /**
     * Unlike Comment.images, there is no empty default here, so a comment without pictures can
     * give null.
     */
    private List<Image> images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
