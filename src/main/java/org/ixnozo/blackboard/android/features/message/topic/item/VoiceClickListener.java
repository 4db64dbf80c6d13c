/*
 * Forwards a tap on a voice frame, together with the holder captured at bind time, to
 * LeftVoiceMessageProvider.playVoice after reporting it to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceClickListener implements View.OnClickListener {
    private final LeftVoiceMessageProvider voiceProvider;
    /**
     * Holder of the row whose frame was tapped; playVoice takes its iv_voice view.
     */
    private final BaseViewHolder item;

    VoiceClickListener(final LeftVoiceMessageProvider voiceProvider, final BaseViewHolder item) {
        this.voiceProvider = voiceProvider;
        this.item = item;
    }

    @Override
    public void onClick(final View v) {
        EventDispatcher.onViewClick(v);

        voiceProvider.playVoice(item, v);
    }
}
