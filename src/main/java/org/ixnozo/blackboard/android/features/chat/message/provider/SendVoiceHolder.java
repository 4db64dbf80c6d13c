/*
 * Binds a sent voice message row: duration, play icon state, a delete control and a send-status
 * line. The message is stored as a view tag under R.layout.activity_main, and the small listener
 * classes call back into playVoice, onDeleteClick, onStatusClick and onResendClick, which read it
 * back. Playback goes through the shared ChatMessageListener, while long presses and status
 * actions go to the chat action listener. bindStatus picks text, colour, icon and click target
 * from the message status and the current user's role.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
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

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 203, layout = R.layout.item_send_voice)
public class SendVoiceHolder extends BaseMessageProvider {
    private ChatAdapter.ChatActionListener listener;
    /**
     * Shared helper that toggles audio, plays by position and refreshes the play icon.
     */
    private ChatMessageListener audioHelper;

    public SendVoiceHolder(ChatAdapter.ChatActionListener listener, ChatMessageListener audioHelper) {
        this.listener = listener;
        this.audioHelper = audioHelper;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage data, int position) {
        super.convert(holder, data, position);
        LinearLayout llContent = holder.getView(R.id.ll_content);
        llContent.setTag(R.layout.activity_main, data);
        // 查找一次该控件，结果未使用
        holder.getView(2131296396);
        View vAudio = holder.getView(R.id.v_audio);
        ImageView ivVoiceIcon = holder.getView(R.id.iv_voice_icon);
        View ivDelete = holder.getView(R.id.iv_delete);
        PopupMenu.trackTouchPosition(llContent);
        PopupMenu.trackTouchPosition(vAudio);
        Audio audio = data.getAudio();
        // Without an audio id, the duration and click listeners are cleared so recycled views hold nothing stale.
        if (audio != null && !org.ixnozo.blackboard.android.utils.StringHelper.isEmpty(audio.getId())) {
            holder.setText(R.id.tv_audio_time, VoiceAnimHelper.formatDuration(data.getAudio().getDuration()));
            vAudio.setTag(R.layout.activity_main, data);
            vAudio.setOnClickListener(new SendVoiceAudioClickListener(this, ivVoiceIcon));
            // Tagged with the int adapter position that onDeleteClick unboxes; the value is fixed
            // at bind time.
            ivDelete.setTag(R.layout.activity_main, position);
            ivDelete.setOnClickListener(new SendVoiceTimeClickListener(this,ivDelete));
        } else {
            holder.setText(R.id.tv_audio_time, "");
            vAudio.setTag(R.layout.activity_main, data);
            vAudio.setOnClickListener(null);
            ivDelete.setTag(R.layout.activity_main, position);
            ivDelete.setOnClickListener(null);
        }
        // Called on every bind, with or without audio, so a recycled icon is updated for this
        // message id.
        audioHelper.updatePlayState(ivVoiceIcon, data.getId());
        llContent.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            // Returns false, unlike the other long-click handlers, so the long press here is left
            // unconsumed.
            return false;
        });
        bindStatus(data, holder);
        vAudio.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
    }

    /**
     * The message comes from the clicked view's tag set in convert; the icon is the one captured
     * when the listener was made.
     */
    final void playVoice(ImageView imageView, View v) {
        PrivateChatMessage msg = (PrivateChatMessage) v.getTag(R.layout.activity_main);
        audioHelper.toggleAudio(msg, imageView);
    }

    /**
     * The position comes from ivDelete's tag, which convert sets whenever it installs this
     * handler, and is passed to playAudioAt.
     */
    final void onDeleteClick(View ivDelete,View v) {
        int position = (int) ivDelete.getTag(R.layout.activity_main);
        audioHelper.playAudioAt(position);
    }

    /**
     * 底部发送状态
     */
    private void bindStatus(PrivateChatMessage data, BaseViewHolder holder) {
        TextView viewUnreadStatus = holder.getView(R.id.tv_unread_status);
        viewUnreadStatus.setTag(R.layout.activity_main, data);
        // Reset first so that only the FAILED and teacher-unread branches leave a click handler on
        // a recycled view.
        viewUnreadStatus.setOnClickListener(null);
        // Branch order is READ, SENDING, FAILED, then role. For example, a teacher's message in
        // SERVER_RECEIVED_NOTICED shows the not-read-to-remind text with no icon or click; any
        // other remaining status for a teacher shows unread with a ring icon and the remind
        // handler.
        if (data.getStatus() == PrivateChatMessage.Status.READ) {
            viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
            viewUnreadStatus.setText(R.string.slip_received);
            ContentUtils.setLeftIcon(viewUnreadStatus, 0);
        } else {
            // Default colour for every non-read state; SENDING and FAILED override it.
            viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
            if (data.getStatus() == PrivateChatMessage.Status.SENDING) {
                viewUnreadStatus.setText(R.string.sending);
                viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color));
                ContentUtils.setLeftIcon(viewUnreadStatus, 0);
            } else if (data.getStatus() == PrivateChatMessage.Status.FAILED) {
                viewUnreadStatus.setText(R.string.send_failure_two_lines);
                viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.func_tip_text_color));
                ContentUtils.setLeftIcon(viewUnreadStatus, R.drawable.icon_16px_resend);
                // The resend handler reads the message from this view's tag, set at the top of
                // this method.
                viewUnreadStatus.setOnClickListener(new SendVoiceResendClickListener(this));
            } else if (Myself.get().getRole() == User.Role.TEACHER) {
                viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
                ContentUtils.setLeftIcon(viewUnreadStatus, 0);
                if (data.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                    viewUnreadStatus.setText(R.string.not_read_to_remind);
                } else {
                    viewUnreadStatus.setText(R.string.unread);
                    ContentUtils.setLeftIcon(viewUnreadStatus, R.drawable.icon_16px_ring);
                    viewUnreadStatus.setOnClickListener(statusClickListener);
                }
            } else {
                // Users who are not teachers see plain unread text with no icon and no click
                // action.
                viewUnreadStatus.setText(R.string.unread);
                ContentUtils.setLeftIcon(viewUnreadStatus, 0);
            }
        }
        // Runs last, after every branch.
        showShieldedTip(viewUnreadStatus, data);
    }

    /**
     * 提醒
     */
    final View.OnClickListener statusClickListener = new SendVoiceStatusClickListener(this);

    /**
     * One shared listener instance serves all rows; the row is told apart by the message tag.
     * Status is read again at click time, not taken from the bind.
     */
    final void onStatusClick(View view) {
        if (listener != null) {
            PrivateChatMessage friendChatMessage = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (friendChatMessage.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                ToastHelper.ToastUtils.show(R.string.thirty_remind);
            } else {
                listener.onItemClick(friendChatMessage);
            }
        }
    }

    /**
     * 重新发送
     */
    final void onResendClick(View view) {
        // Resend goes to the listener's onItemLongClick with the tagged message; nothing happens
        // without a listener.
        if (listener != null) {
            PrivateChatMessage friendChatMessage = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            listener.onItemLongClick(friendChatMessage);
        }
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage data, int position) {
        return false;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage data, int position) {

    }
}
