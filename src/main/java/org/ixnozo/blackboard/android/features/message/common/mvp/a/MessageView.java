/*
 * Declares the callbacks a message presenter uses to drive a message screen: loading, empty and
 * network-error states, refresh and load-more controls, and header and footer visibility. It also
 * covers title, subtitle, content and end-time text, and lists of messages, images, audio, video,
 * attachments, links and class members. The getters hand the current title, subtitle and content
 * text back to the caller. Each short default method passes a bit mask naming which trailing
 * arguments were left out. The matching helper replaces each flagged argument with its default and
 * then calls the full abstract method.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import com.ixravel.commons.Callback;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.List;

import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2;

public interface MessageView {
    void showLoading();

    void hideLoading();

    void showEmpty();

    void setRefreshing(boolean refreshing);

    void setEditable(boolean enabled, Callback<Boolean> callback);

    public static final class MessageViewDefaults {
        /**
         * Bit 0x2 marks showTimer as omitted and sets it to false; bit 0x4 marks show as omitted
         * and sets it to true. For example, mask 0x6 forwards setMessageEndTime(timestamp, false,
         * true) whatever flags were passed. A non-null _this always throws.
         */
        static public void setMessageEndTimeDefault(MessageView instance, long timestamp, boolean showTimer, boolean show, int mask, Object _this) {
            if (_this != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMessageEndTime");
            if ((mask & 0x2) != 0)
                showTimer = false; /*default=false*/
            if ((mask & 0x4) != 0)
                show = true; /*default=true*/
            instance.setMessageEndTime(timestamp, showTimer, show);
        }

        /**
         * Bit 0x2 replaces contentView with null and bit 0x4 sets gone to true. These become the
         * color and third flag of setMessageTitle.
         */
        static public void setMessageTitleDefault(MessageView instance, CharSequence content, String contentView, boolean gone, int mask, Object _this) {
            if (_this != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMessageTitle");
            if ((mask & 0x2) != 0)
                contentView = null; /*default=null*/
            if ((mask & 0x4) != 0)
                gone = true; /*default=true*/
            instance.setMessageTitle(content, contentView, gone);
        }

        /**
         * Bit 0x2 forces gone to true before forwarding to setMessageSubTitle.
         */
        static public void setMessageSubTitleDefault(MessageView instance, CharSequence content, boolean gone, int mask, Object _this) {
            if (_this != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMessageSubTitle");
            if ((mask & 0x2) != 0)
                gone = true; /*default=true*/
            instance.setMessageSubTitle(content, gone);
        }

        /**
         * Bit 0x2 forces contentView, which arrives as the color argument, to null.
         */
        static public void setMessageContentDefault(MessageView instance, CharSequence content, String contentView, int mask, Object _this) {
            if (_this != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMessageContent");
            if ((mask & 0x2) != 0)
                contentView = null; /*default=null*/
            instance.setMessageContent(content, contentView);
        }
    }

    /**
     * Every end-time default path ends here, so implementations must handle all three arguments.
     */
    void setMessageEndTime(long millis, boolean isReminderTimer, boolean show);

    void setMessageContent(CharSequence charSequence, String color);

    void setMessageTitle(CharSequence title, String color, boolean textEquals);

    void setMessageSubTitle(CharSequence text, boolean gone);

    // The short forms Kotlin callers use; the omitted arguments take the defaults above.
    default void setMessageEndTime(long millis) {
        // Mask 0x6 flags both booleans, so the helper substitutes false and true, the same values
        // passed here.
        MessageViewDefaults.setMessageEndTimeDefault(this, millis, false, true, 0x6, null);
    }

    default void setMessageEndTime(long millis, boolean isReminderTimer) {
        // Mask 0x4 keeps the caller's isReminderTimer and defaults only show to true.
        MessageViewDefaults.setMessageEndTimeDefault(this, millis, isReminderTimer, true, 0x4, null);
    }

    default void setMessageContent(CharSequence content) {
        MessageViewDefaults.setMessageContentDefault(this, content, null, 0x2, null);
    }

    default void setMessageTitle(CharSequence title) {
        // Mask 0x6 yields setMessageTitle(title, null, true).
        MessageViewDefaults.setMessageTitleDefault(this, title, null, true, 0x6, null);
    }

    default void setMessageTitle(CharSequence title, String color) {
        // Mask 0x4 keeps the given color and defaults only the third flag to true.
        MessageViewDefaults.setMessageTitleDefault(this, title, color, true, 0x4, null);
    }

    default void setMessageSubTitle(CharSequence text) {
        // Mask 0x2 yields setMessageSubTitle(text, true).
        MessageViewDefaults.setMessageSubTitleDefault(this, text, true, 0x2, null);
    }

    void showToast(String toast);

    void showMessages(boolean refresh, List<Message> data);

    void showImages(List<Image> data, boolean load);

    void setLoadMoreEnabled(boolean enabled);

    void showAudios(List<Audio> data, boolean load);

    void setFooterVisible(boolean visible);

    void showVideos(List<Video> data, boolean load);

    void setHeaderVisible(boolean visible);

    void showAttachments(List<MessageAttachment> data, boolean load);

    void showExtraLinks(List<Extras.ExtrasLink> data, boolean load);

    void showNetworkError();

    String getTitleText();

    String getSubTitleText();

    String getContentText();

    void showMessageList(List<ClassroomMembers2> data, boolean load);
}
