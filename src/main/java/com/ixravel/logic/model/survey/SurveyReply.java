/*
 * Extends a survey question with one respondent's answer: a question id, a blank text, blank and
 * image option results, and an image reply. It adds getters for the images, audio, video and
 * attachments fields, which SurveySubject declares public but exposes only through setters. Its
 * overriding setters assign those same inherited fields.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.List;

public class SurveyReply extends SurveySubject implements Serializable {
    /**
     * Initialised to StringUtils.EMPTY rather than null, so getQid returns a non-null string
     * before setQid is called.
     */
    private String qid = StringUtils.EMPTY;
    private BlankOption blankOption;
    private ImageOption imageOption;
    private String blank;

    private ImageReply imageReply;

    public ImageReply getImageReply() {
        return imageReply;
    }

    public void setImageReply(ImageReply imageReply) {
        this.imageReply = imageReply;
    }

    public ImageOption getImageOption() {
        return imageOption;
    }

    public void setImageOption(ImageOption imageOption) {
        this.imageOption = imageOption;
    }

    public SurveyReply() {
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    /**
     * Reads the public audio field inherited from SurveySubject, which has no getter of its own.
     */
    public Audio getAudio() {
        return audio;
    }

    @Override
    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public void setVideo(Video video) {
        this.video = video;
    }

    public BlankOption getBlankOption() {
        return blankOption;
    }

    public void setBlankOption(BlankOption blankOption) {
        this.blankOption = blankOption;
    }

    public String getBlank() {
        return blank;
    }

    public void setBlank(String blank) {
        this.blank = blank;
    }

    /**
     * Returns the inherited list, which is an immutable empty list until setImages replaces it, so
     * callers should not add to it.
     */
    public List<Image> getImages() {
        return images;
    }

    @Override
    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * Like getImages, this starts as the inherited immutable empty list.
     */
    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    @Override
    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }
}
