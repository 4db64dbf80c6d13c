/*
 * Click listener for the delete control of a voice-and-image message: after EventDispatcher, it
 * calls onDeleteClick with the control captured at bind time, whose tag holds the adapter
 * position.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceImageTimeClickListener implements View.OnClickListener {
    private final SendVoiceImageHolder holder;
    private final View imageView;

    SendVoiceImageTimeClickListener(SendVoiceImageHolder holder, View imageView) {
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onDeleteClick(imageView, view);
    }
}
