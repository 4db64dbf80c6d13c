/*
 * Click listener that first reports each click to EventDispatcher, then hands the clicked view to
 * onShareClick of the RecognitionResultActivity it was built with.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ShareClickListener implements View.OnClickListener {
    private final RecognitionResultActivity activity;

    ShareClickListener(RecognitionResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.activity.onShareClick(view);
    }
}
