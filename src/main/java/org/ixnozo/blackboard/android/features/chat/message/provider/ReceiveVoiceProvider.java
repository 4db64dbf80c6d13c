/*
 * Binds a received voice message: a content frame and an audio bar with duration, play and delete
 * controls. convert tags the frame and audio bar with the message and the delete button with the
 * adapter position. VoicePlayClickListener2 and VoiceRemoveClickListener then call playAudio and
 * removeItem, which hand the work to the ChatMessageListener. Long presses on the audio bar go to
 * notifyItemLongClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * <pre>
 *     desc   : 接收语音
 * </pre>
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 103, layout = R.layout.item_receive_voice)
public class ReceiveVoiceProvider extends BaseMessageProvider {

    /**
     * Must not be null, because convert calls updatePlayState on every bind.
     */
    private ChatMessageListener messageHandler;
    /**
     * May be null, in which case long presses are ignored.
     */
    private ChatAdapter.ChatActionListener listener;

    public ReceiveVoiceProvider(ChatAdapter.ChatActionListener listener, ChatMessageListener messageHandler) {
        this.listener = listener;
        this.messageHandler = messageHandler;
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);
        FrameLayout frameLayout = helper.getView(R.id.fl_content);
        PopupMenu.trackTouchPosition(frameLayout);
        frameLayout.setTag(R.layout.activity_main, item);

        helper.getView(R.id.rl_audio);
        View llPlayAudio = helper.getView(R.id.ll_play_audio);
        ImageView ivAudioPlay = helper.getView(R.id.iv_audio_play);
        View btnDelete = helper.getView(R.id.btn_delete);
        PopupMenu.trackTouchPosition(llPlayAudio);

        Audio audio = item.getAudio();
        // Controls are wired only for an audio with a non-empty id. Otherwise the listeners and
        // the delete tag are cleared, so a recycled row keeps no earlier handlers.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            //将录音时间加到item中显示
            helper.setText(R.id.tv_audio_duration, VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));
            llPlayAudio.setTag(R.layout.activity_main, item);
            llPlayAudio.setOnClickListener(new VoicePlayClickListener2(this, ivAudioPlay));
            // The position, not the message, is stored here; removeItem reads it back as an int.
            btnDelete.setTag(R.layout.activity_main, position);
            btnDelete.setOnClickListener(new VoiceRemoveClickListener(this, btnDelete));
        } else {
            llPlayAudio.setTag(R.layout.activity_main, item);
            llPlayAudio.setOnClickListener(null);
            btnDelete.setTag(R.layout.activity_main, null);
            btnDelete.setOnClickListener(null);
        }

        // Refreshes the play icon from the handler for this message id on every bind, including
        // for recycled rows.
        this.messageHandler.updatePlayState(ivAudioPlay, item.getId());

        llPlayAudio.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
    }

    /**
     * Reads the message from the audio bar's tag and lets the handler toggle playback, updating
     * this row's play icon.
     */
    final void playAudio(ImageView ivAudioPlay, View v) {
        // 播放/暂停录音
        PrivateChatMessage chatMessage = (PrivateChatMessage) v.getTag(R.layout.activity_main);
        this.messageHandler.toggleAudio(chatMessage, ivAudioPlay);
    }

    /**
     * Reads the adapter position set in convert from the delete button and passes it to
     * playAudioAt; the clicked view v is not used.
     */
    final void removeItem(View btnDelete, View v) {
        // 播放/暂停录音
        int position = (int) btnDelete.getTag(R.layout.activity_main);
        this.messageHandler.playAudioAt(position);
    }

    @Override
    public void onClick(BaseViewHolder helper, PrivateChatMessage item, int position) {
    }

    @Override
    public boolean onLongClick(BaseViewHolder holder, PrivateChatMessage item, int position) {
        return false;
    }
}
