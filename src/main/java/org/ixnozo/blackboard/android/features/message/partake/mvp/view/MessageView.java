package org.ixnozo.blackboard.android.features.message.partake.mvp.view;

import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * Display contract for a message detail screen; each list setter takes a skip flag, and each
 * section has its own visibility toggle.
 */
public interface MessageView {

    void setTitle(String title);

    void setContentList(List<String> contentList);

    void setTextContent(CharSequence text, String group);

    void setImages(List<Image> images, boolean skipImageMessages);

    void setImagesVisible(boolean visible);

    void showLoading();

    void setSubject(String subject);

    void setAudios(List<Audio> audios, boolean skipAudioMessages);

    void setEmptyVisible(boolean visible);

    void hideLoading();

    void setVideos(List<Video> audios, boolean skipVideoMessages);

    void setVideoVisible(boolean visible);

    void setAttachments(List<MessageAttachment> audios, boolean skipAttachmentMessages);

    void setAttachmentVisible(boolean visible);

    void setLinks(List<Extras.ExtrasLink> links, boolean skipLinkMessages);

    void setLinkVisible(boolean visible);

    String getText();

}
