/*
 * Click handler that carries an AudioFunction given at construction. Each click is reported to
 * EventDispatcher and then handed, along with that same AudioFunction and the clicked view, to the
 * add remark activity's onVoiceClick.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction;

final class HomeVisitAddRemarkFirstClickListener implements View.OnClickListener {

    private final HomeVisitAddRemarkActivity activity;
    private final AudioFunction audioFunction;

    HomeVisitAddRemarkFirstClickListener(HomeVisitAddRemarkActivity activity, AudioFunction audioFunction) {
        this.activity = activity;
        this.audioFunction = audioFunction;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onVoiceClick(audioFunction, v);
    }
}
