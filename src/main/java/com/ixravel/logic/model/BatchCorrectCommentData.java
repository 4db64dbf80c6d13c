/*
 * Message content for a batch of correction comments tied to one result id. Of the media
 * accessors, only images are exposed, and they are gathered from the individual comment cells.
 */
package com.ixravel.logic.model;

import com.ixravel.core.network.MessageContentable;

import java.util.ArrayList;
import java.util.List;

public class BatchCorrectCommentData implements MessageContentable {
    private String resultId;
    private List<BatchCorrectCommentCell> comments;

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public List<BatchCorrectCommentCell> getComments() {
        return comments;
    }

    public void setComments(List<BatchCorrectCommentCell> comments) {
        this.comments = comments;
    }

    /**
     * Walks the comments in order and keeps only the images that are not null, so the returned
     * list can be shorter than the comment list. The comments list must have been set first; a
     * null list throws when size() is called.
     */
    @Override
    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            Image image = comments.get(i).getImage();
            if (image != null) {
                images.add(image);
            }
        }
        return images;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null. The same holds for
     * the audio and video accessors.
     */
    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }

    @Override
    public Audio getAudio() {
        return null;
    }

    @Override
    public Video getVideo() {
        return null;
    }
}
