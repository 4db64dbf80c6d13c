/*
 * Forwards a tap on a voice row's evaluation frame to LeftVoiceMessageProvider.onEvaluationClick
 * after reporting it to EventDispatcher; the row position travels in the frame's tag.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceEvaluationClickListener implements View.OnClickListener {
    private final LeftVoiceMessageProvider voiceProvider;

    VoiceEvaluationClickListener(final LeftVoiceMessageProvider voiceProvider) {
        this.voiceProvider = voiceProvider;
    }

    @Override
    public void onClick(final View v) {
        EventDispatcher.onViewClick(v);

        voiceProvider.onEvaluationClick(v);
    }
}
