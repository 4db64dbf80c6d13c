/*
 * Gives the upload code an image list and a video list through the FileUploaderable getters, while
 * audios and attachments are always empty. Both lists start empty and the setters turn null into
 * an empty list, so the getters never return null.
 */
package com.ixravel.logic.http.request.file;

import com.ixravel.core.network.FileUploaderable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.Collections;
import java.util.List;

/**
 * Pictures and videos an XP page asks to upload.
 */
public class MultiXpRequest implements FileUploaderable {

    /**
     * Collections.emptyList() cannot be modified, so callers must not add to the list this returns
     * before a setter has replaced it.
     */
    private List<Image> images = Collections.emptyList();
    private List<Video> videos = Collections.emptyList();

    public void setImages(List<Image> images) {
        this.images = images == null ? Collections.emptyList() : images;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos == null ? Collections.emptyList() : videos;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    @Override
    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public List<Audio> getAudios() {
        return Collections.emptyList();
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return Collections.emptyList();
    }
}
