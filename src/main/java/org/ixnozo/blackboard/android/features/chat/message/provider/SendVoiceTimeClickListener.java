/*
 * Click listener for the delete control of a voice message: after EventDispatcher, it calls
 * SendVoiceHolder.onDeleteClick with the control captured at bind time, whose tag holds the
 * position.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceTimeClickListener implements View.OnClickListener {
    private final SendVoiceHolder holder;
    private final View imageView;

    SendVoiceTimeClickListener(SendVoiceHolder holder, View imageView) {
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onDeleteClick(imageView, view);
    }
}
