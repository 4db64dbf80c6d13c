/*
 * Binds the row for a text-and-voice message the current user sent: convert tags the container and
 * text views with the message and wires the voice area to the ChatMessageListener when the message
 * has an audio id. It then lets audioHelper set the play icon, renders the text and routes
 * long-presses to notifyItemLongClick before drawing the status line. Listener classes call back
 * into playAudio, onVoiceStatusClick, onContentClick and onRetryClick. All but onVoiceStatusClick
 * read the message from the tapped view's tag, while that one reads an adapter position stored on
 * the tip view.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 自己的语音消息提供者
 *
 */
@ItemProviderTag(viewType = 206, layout = R.layout.item_send_text_voice)
public class SentVoiceProvider extends BaseMessageProvider {

    /**
     * May be null; onContentClick and onRetryClick then do nothing, while long-presses pass it to
     * notifyItemLongClick as is.
     */
    private ChatAdapter.ChatActionListener callback;
    /**
     * Used on every bind and every audio tap without a null check, so it must be non-null.
     */
    private ChatMessageListener audioHelper;
    /**
     * One instance serves every row, because it reads the message from the tapped view's tag.
     */
    final View.OnClickListener clickListener = new SentVoiceContentClickListener(this);

    public SentVoiceProvider(ChatAdapter.ChatActionListener callback, ChatMessageListener audioHelper) {
        this.callback = callback;
        this.audioHelper = audioHelper;
    }

    /**
     * Attached in this file only to a teacher's tappable unread label; SERVER_RECEIVED_NOTICED
     * messages get the thirty_remind toast instead of the callback.
     */
    final void onContentClick(View view) {
        if (callback != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                ToastHelper.show(R.string.thirty_remind);
            } else {
                callback.onItemClick(message);
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage msg, int position) {
        super.convert(helper, msg, position);
        LinearLayout llContent = helper.getView(R.id.ll_content);
        TextView tvText = helper.getView(R.id.tv_text);

        PopupMenu.trackTouchPosition(llContent);
        PopupMenu.trackTouchPosition(tvText);

        // Re-tagged on every bind so recycled views hold the current row's message.
        llContent.setTag(R.layout.activity_main, msg);
        tvText.setTag(R.layout.activity_main, msg);

        helper.getView(2131296396);
        View voiceLayout = helper.getView(R.id.ll_voice);
        ImageView ivIcon = helper.getView(R.id.iv_voice);
        View cntFreeTip = helper.getView(R.id.view_cnt_free_tip);

        // 监听音频点击事件
        PopupMenu.trackTouchPosition(voiceLayout);
        Audio audio = msg.getAudio();
        // The length label and the audio listeners are set only when the message has an audio with
        // a non-empty id.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            helper.setText(R.id.tv_voice_length, VoiceAnimHelper.formatDuration(msg.getAudio().getDuration()));

            voiceLayout.setTag(R.layout.activity_main, msg);
            // The listener carries this row's icon, so toggleAudio gets both the tagged message
            // and that icon.
            voiceLayout.setOnClickListener(new SentVoiceAudioClickListener(this, ivIcon));

            // Tagged with the adapter position rather than the message; onVoiceStatusClick unboxes
            // it for playAudioAt.
            cntFreeTip.setTag(R.layout.activity_main, position);
            cntFreeTip.setOnClickListener(new SentVoiceStatusClickListener(this, cntFreeTip));
        }


        // Runs on every bind, with or without audio, handing audioHelper this row's icon and
        // message id.
        audioHelper.updatePlayState(ivIcon, msg.getId());

        // Gives tvText wrap_content width and height on each bind, replacing whatever params it
        // had.
        tvText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bindText(msg, tvText);

        // 绑定长按事件
        llContent.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            return true;
        });
        tvText.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            return true;
        });
        voiceLayout.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            return true;
        });
        bindStatus(msg, helper);
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder helper, PrivateChatMessage message, int position) {
        // Unlike the text and video providers, reports the adapter-level long-click as not
        // handled.
        return false;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage message, int position) {
    }

    /**
     * The message comes from voiceLayout's tag; the icon is the one captured in convert.
     */
    final void playAudio(ImageView ivVoice, View view) {
        PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
        audioHelper.toggleAudio(message, ivVoice);
    }

    /**
     * Plays the item at the position stored on the tip in convert.
     */
    final void onVoiceStatusClick(View tip, View v) {
        Integer position = (Integer) tip.getTag(R.layout.activity_main);
        audioHelper.playAudioAt(position);
    }

    /**
     * READ shows slip_received, SENDING shows sending, FAILED shows the resend icon and retries on
     * tap, and other statuses show unread, which a teacher sees as not_read_to_remind or as a
     * tappable label with the ring icon. Listeners are cleared first because labels are recycled.
     */
    private void bindStatus(PrivateChatMessage message, BaseViewHolder helper) {
        TextView ivReScan = helper.getView(R.id.tv_state_desc);
        ivReScan.setTag(R.layout.activity_main, message);
        ivReScan.setOnClickListener(null);
        if (message.getStatus() == PrivateChatMessage.Status.READ) {
            ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            ivReScan.setText(R.string.slip_received);
            ContentUtils.setLeftIcon(ivReScan, 0);
        } else {
            ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            if (message.getStatus() == PrivateChatMessage.Status.SENDING) {
                ivReScan.setText(R.string.sending);
                ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                ContentUtils.setLeftIcon(ivReScan, 0);
            } else if (message.getStatus() == PrivateChatMessage.Status.FAILED) {
                ivReScan.setText(R.string.send_failure_two_lines);
                ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.func_tip_text_color));
                ContentUtils.setLeftIcon(ivReScan, R.drawable.icon_16px_resend);
                ivReScan.setOnClickListener(new SentVoiceRetryClickListener(this));
            } else {
                if (Myself.get().getRole() == User.Role.TEACHER) {
                    ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
                    ContentUtils.setLeftIcon(ivReScan, 0);
                    if (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                        ivReScan.setText(R.string.not_read_to_remind);
                    } else {
                        ivReScan.setText(R.string.unread);
                        ContentUtils.setLeftIcon(ivReScan, R.drawable.icon_16px_ring);
                        ivReScan.setOnClickListener(clickListener);
                    }
                } else {
                    ivReScan.setText(R.string.unread);
                    ContentUtils.setLeftIcon(ivReScan, 0);
                }
            }
        }
        showShieldedTip(ivReScan, message);
    }

    /**
     * Reached from the FAILED label; hands the tagged message to the callback's onItemLongClick.
     */
    final void onRetryClick(View view) {
        if (callback != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            callback.onItemLongClick(message);
        }
    }

}
