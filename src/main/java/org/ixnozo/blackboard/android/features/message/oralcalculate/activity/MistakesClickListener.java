/*
 * Click listener that first reports each click to EventDispatcher, then passes the clicked view to
 * onMistakesClick of the RecognitionResultActivity it was built with.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MistakesClickListener implements View.OnClickListener {
    private final RecognitionResultActivity activity;

    MistakesClickListener(RecognitionResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.activity.onMistakesClick(view);
    }
}
