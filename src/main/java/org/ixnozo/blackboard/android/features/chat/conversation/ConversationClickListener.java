/*
 * Click listener tied to one conversation row. Each click is first reported to EventDispatcher,
 * then passed to the holder with the captured model and the clicked view.
 */
package org.ixnozo.blackboard.android.features.chat.conversation;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.ChattingModel;

final class ConversationClickListener implements View.OnClickListener {

    private final ConversationViewHolder holder;
    private final ChattingModel model;

    ConversationClickListener(ConversationViewHolder holder, ChattingModel model) {
        this.holder = holder;
        this.model = model;
    }

    @Override public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onConversationClick(model,v);
    }
}
