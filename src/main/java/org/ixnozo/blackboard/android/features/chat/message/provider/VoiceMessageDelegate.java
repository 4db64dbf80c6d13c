/*
 * Renders received messages that carry text and a voice clip for view type 106. convert tags the
 * container and text with the message and binds the text. For audio with an id it shows the
 * duration and wires play and unread taps; otherwise it blanks the duration and clears those taps.
 * A play tap reaches playVoice and toggles audio on the player. An unread tap reaches
 * onUnreadClick and asks the player to play at the row's position. updatePlayState runs on every
 * bind, so the play icon matches the player's state for this message id.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.StringHelper;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 106, layout = R.layout.item_receive_text_voice)
public class VoiceMessageDelegate extends BaseMessageProvider {
    private org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener;
    private ChatMessageListener player;

    public VoiceMessageDelegate(org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener,
                                ChatMessageListener player) {
        this.listener = listener;
        this.player = player;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        super.convert(holder, msg, position);
        LinearLayout layoutContent = holder.getView(R.id.ll_content);
        TextView textView = holder.getView(R.id.tv_content);

        PopupMenu.trackTouchPosition(layoutContent);
        PopupMenu.trackTouchPosition(textView);

        layoutContent.setTag(R.layout.activity_main, msg);
        textView.setTag(R.layout.activity_main, msg);

        // Voice
        holder.getView(R.id.layout_voice);
        View voicePlay = holder.getView(R.id.ll_play);
        ImageView playIcon = holder.getView(R.id.iv_voice);
        View voiceUnread = holder.getView(R.id.v_voice_unread);
        PopupMenu.trackTouchPosition(voicePlay);
        Audio audio = msg.getAudio();
        // Play and unread handlers are attached only for audio that has a non-empty id. Otherwise
        // they are cleared, so rows that are reused drop the handlers from their earlier binding.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            holder.setText(R.id.tv_duration, VoiceAnimHelper.formatDuration(msg.getAudio().getDuration()));
            voicePlay.setTag(R.layout.activity_main, msg);
            voicePlay.setOnClickListener(new VoicePlayClickListener(this, playIcon));
            // Unread
            voiceUnread.setTag(R.layout.activity_main, position);
            voiceUnread.setOnClickListener(new VoiceStatusClickListener(this, voiceUnread));
        } else {
            holder.setText(R.id.tv_duration, "");
            // The message tag is set here too, so the play area always carries this row's message
            // rather than one from an earlier binding.
            voicePlay.setTag(R.layout.activity_main, msg);
            voicePlay.setOnClickListener(null);
            voiceUnread.setOnClickListener(null);
        }
        // Runs for every row, with or without audio, so a recycled icon is reset to the player's
        // state for this message id.
        player.updatePlayState(playIcon, msg.getId());

        bindText(msg, textView);
        layoutContent.setOnLongClickListener(v -> { notifyItemLongClick(v, listener); return true;});
        textView.setOnLongClickListener(v -> { notifyItemLongClick(v, listener); return true;});
        voicePlay.setOnLongClickListener(v -> { notifyItemLongClick(v, listener); return true;});
    }

    @Override
    public void convertPayloads(BaseViewHolder holder, PrivateChatMessage msg, int position) {

    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        // Returns false, unlike the text, image and video delegates. Long presses are still
        // handled by the view-level handlers set in convert.
        return false;
    }

    final void playVoice(ImageView playIcon, View view) {
        // The message comes from the play area's tag. The icon was captured when the listener was
        // built.
        PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
        player.toggleAudio(message, playIcon);
    }

    final void onUnreadClick(View view, View view1) {
        // Reads the position stored on the unread view at bind time. A bind without audio leaves
        // this view with no click handler.
        int position = (Integer) view.getTag(R.layout.activity_main);
        player.playAudioAt(position);
    }
}
