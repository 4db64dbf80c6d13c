/*
 * Holds one survey question: its type, text, media, options, expansion flag and answering rules
 * such as mustAnswer and maxOptionalNum. The type is kept as a String. setType(QuestionType)
 * stores the constant's name, setType(String) stores the value as given, and getType converts it
 * back with QuestionType.valueOf. Images, audio, video and attachments are public fields with
 * setters only, and SurveyReply supplies their getters.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SurveySubject implements Serializable {
    /**
     * Stored as a String so that both setType overloads can fill it; getType then requires it to
     * be an exact constant name.
     */
    private String type;
    private String content = StringUtils.EMPTY;
    /**
     * All list fields default to immutable empty lists, so they must be replaced through the
     * setters rather than added to.
     */
    public List<Image> images = Collections.emptyList();
    public Audio audio;
    public Video video;
    public List<MessageAttachment> attachments = Collections.emptyList();
    private List<SurveyOptionsV2> options = Collections.emptyList();
    private boolean mustAnswer;
    private Extras extras;
    /**
     * Boxed, so it reads null until setMaxOptionalNum is called.
     */
    private Integer maxOptionalNum;
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getContent() {
        return content;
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

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    /**
     * Enum.valueOf is case-sensitive. It throws IllegalArgumentException for a name that is not a
     * constant and NullPointerException when type was never set. QuestionType.from is the
     * case-insensitive lookup that falls back to UNKNOWN instead.
     */
    public QuestionType getType() {
        return QuestionType.valueOf(type);
    }

    public void setType(QuestionType type) {
        this.type = type.name();
    }


    public List<SurveyOptionsV2> getOptions() {
        return options;
    }

    public void setOptions(List<SurveyOptionsV2> options) {
        this.options = options;
    }

    public boolean isMustAnswer() {
        return mustAnswer;
    }

    public void setMustAnswer(boolean mustAnswer) {
        this.mustAnswer = mustAnswer;
    }

    public Integer getMaxOptionalNum() {
        return maxOptionalNum;
    }

    public void setMaxOptionalNum(Integer maxOptionalNum) {
        this.maxOptionalNum = maxOptionalNum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
