/*
 * Click handler for the delete button in voice rows. It reports the click to EventDispatcher, then
 * calls ReceiveVoiceProvider.removeItem with the button, whose tag holds the adapter position set
 * in convert.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceRemoveClickListener implements View.OnClickListener {

    private final ReceiveVoiceProvider provider;
    private final View btnDelete;

    VoiceRemoveClickListener(ReceiveVoiceProvider provider, View btnDelete) {
        this.provider = provider;
        this.btnDelete = btnDelete;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        this.provider.removeItem(btnDelete, v);
    }

}
