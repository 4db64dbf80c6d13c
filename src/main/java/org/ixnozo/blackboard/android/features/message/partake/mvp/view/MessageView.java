/*
 * Declares what a message screen must offer to the code that drives it. That covers a title, text
 * with a group, labels, and lists of images, audios, videos, attachments and links. Each list
 * comes with a flag to skip those messages, and each media kind has an enable switch. It also
 * covers showing and hiding a loading state, toasts, and reporting whether a submit succeeded.
 * getText reads back the text the screen currently holds.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.view;

import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

public interface MessageView {

    void setTitle(String title);

    void setTextContent(CharSequence text, String group);

    void setImages(List<Image> images, boolean skipImageMessages);

    void setImageEnabled(boolean visible);

    void showLoading();

    void setAudios(List<Audio> audios, boolean skipAudioMessages);

    void setAudioEnabled(boolean enabled);

    void hideLoading();

    void setVideos(List<Video> audios, boolean skipVideoMessages);

    void setVideoEnabled(boolean visible);

    void setAttachments(List<MessageAttachment> audios, boolean skipAttachmentMessages);

    void setAttachmentEnabled(boolean visible);

    void setLinks(List<Extras.ExtrasLink> links, boolean skipLinkMessages);

    void setLabels(List<String> labels);

    void showToast(String msg);

    void finishSubmit(boolean success);

    String getText();

}
