/*
 * Describes one media attachment: its type, two string references named original and thumbnail,
 * and a local File. The is-methods delegate to the type, and Jackson ignores them.
 */
package org.ixnozo.blackboard.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class MediaFile {
    private MediaFile$Type type;
    private String original;
    private String thumbnail;
    /**
     * Marked transient, so Java serialization skips the local file.
     */
    private transient File content;

    public MediaFile() {
    }

    /**
     * Sets only the type and the local file. original and thumbnail stay null until their setters
     * run.
     */
    public MediaFile(MediaFile$Type type, File content) {
        this.type = type;
        this.content = content;
    }

    public File getContent() {
        return content;
    }

    public String getOriginal() {
        return original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public MediaFile$Type getType() {
        return type;
    }

    /**
     * These three checks require type to be set. After the no-argument constructor, type is null
     * until setType runs, and a call before then throws NullPointerException.
     */
    @JsonIgnore
    public boolean isAudio() {
        return getType().isAudio();
    }

    @JsonIgnore
    public boolean isImage() {
        return getType().isImage();
    }

    @JsonIgnore
    public boolean isVideo() {
        return getType().isVideo();
    }

    public void setContent(File content) {
        this.content = content;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(MediaFile$Type type) {
        this.type = type;
    }
}
