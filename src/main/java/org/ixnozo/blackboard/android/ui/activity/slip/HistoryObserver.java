/*
 * Takes pushed history events and appends their slips to the open conversation. It then refreshes
 * the audio players, the list and its transcript mode.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import org.ixnozo.blackboard.android.event.EventObserver;
import org.ixnozo.blackboard.android.event.entity.HistoryEvent;

/** New slips pushed for this conversation are shown (see the history load). */
class HistoryObserver extends EventObserver<HistoryEvent> {
    private final SlipActivity activity;

    HistoryObserver(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(HistoryEvent event) {
        // Pushed slips are appended as incoming, in the order the event lists them.
        activity.appendMessages(activity.incomingMessagesType, event.getMessages());
        activity.collectAudioPlayers();
        activity.adapter.notifyDataSetChanged();
        // Switches back to the default transcript mode, not the top mode that HistoryRequestTask
        // uses for later pages.
        activity.setTranscriptMode(activity.transcriptMode);
    }

    @Override
    public Class<HistoryEvent> getTargetType() {
        return HistoryEvent.class;
    }
}
