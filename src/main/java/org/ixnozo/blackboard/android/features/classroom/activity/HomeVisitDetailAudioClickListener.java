/*
 * Click handler tied to one Audio item captured at construction. On click it reports the view to
 * EventDispatcher, then asks the home visit detail activity to play that stored audio.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Audio;

final class HomeVisitDetailAudioClickListener implements View.OnClickListener {

    private final HomeVisitDetailActivity activity;
    private final Audio audio;

    HomeVisitDetailAudioClickListener(HomeVisitDetailActivity activity, Audio audio) {
        this.activity = activity;
        this.audio = audio;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.playAudio(audio, v);
    }
}
