package com.ixravel.logic.model.survey;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * A question of a survey being written: the subject with its position in the survey as id. Its
 * media are uploaded before the survey is published.
 */
public class Question extends SurveySubject implements MessageContentable {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Video getVideo() {
        return video;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return attachments;
    }
}
