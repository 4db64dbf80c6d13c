package com.ixravel.core.network;

import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * The media files of a request that MessageContentUploader uploads before the request is sent.
 */
public interface FileUploaderable {

    List<Audio> getAudios();

    List<Image> getImages();

    List<Video> getVideos();

    List<MessageAttachment> getAttachments();
}
