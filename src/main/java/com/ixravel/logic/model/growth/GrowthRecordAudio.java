/*
 * Holds a growth record's voice clip as a mutable bean, with a setter for every field, and is
 * filled by code outside it. recordId links the clip to its record; string fields start as "" and
 * numbers at 0.
 */
package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * The voice clip of a growth record.
 */
public class GrowthRecordAudio implements Serializable {

    private String recordId = "";
    private String audioUrl = "";
    private int duration;
    private String fileExtension = "";
    private int size;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public int getSize() {
        return size;
    }

    /**
     * Size is an int, so values above Integer.MAX_VALUE cannot be held here.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
