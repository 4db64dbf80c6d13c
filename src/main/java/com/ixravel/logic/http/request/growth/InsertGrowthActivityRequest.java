package com.ixravel.logic.http.request.growth;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * Takes part in a weekly activity: the text and pictures, and the role the user posts in. The
 * pictures are uploaded first.
 */
public class InsertGrowthActivityRequest extends AbstractRequest implements MessageContentable {

    /** The role the entry is posted in. */
    public enum Role {
        PARENT, STUDENT, TEACHER
    }

    private String activityId;
    private String content;
    private Role role;
    private List<Image> images;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    @Override
    public Video getVideo() {
        return null;
    }

    @Override
    public Audio getAudio() {
        return null;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }
}
