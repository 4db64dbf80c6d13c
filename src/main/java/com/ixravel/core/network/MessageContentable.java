/*
 * Exposes a message's one video and one audio plus its image and attachment lists, which the
 * uploader reads to decide what to send.
 */
package com.ixravel.core.network;

import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

public interface MessageContentable {
    Video getVideo();

    Audio getAudio();

    List<Image> getImages();

    List<MessageAttachment> getAttachments();
}
