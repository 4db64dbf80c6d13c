/*
 * Request carrying a classroom id and the images of its class schedule. It exposes those images
 * through the MessageContentable accessors, and audio, video and attachments always come back
 * null.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

public class ClassScheduleRequest extends AbstractRequest implements MessageContentable {
    private String classroomId;

    private List<Image> tableImages;

    public ClassScheduleRequest(String classroomId, List<Image> tableImages) {
        this.classroomId = classroomId;
        this.tableImages = tableImages;
    }

    /**
     * Replaces the list given to the constructor. The same field backs getImages(), so callers see
     * the new list directly.
     */
    public void setImages(List<Image> tableImages) {
        this.tableImages = tableImages;
    }

    @Override
    public List<Image> getImages() {
        return tableImages;
    }

    @Override
    public Audio getAudio() {
        return null;
    }

    @Override
    public Video getVideo() {
        return null;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }
}
