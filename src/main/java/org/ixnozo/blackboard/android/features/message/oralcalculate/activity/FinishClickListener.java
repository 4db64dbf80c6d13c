/*
 * Click listener that first reports each click to EventDispatcher, then hands the clicked view to
 * onFinishClick of the RecognitionResultActivity given at construction.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class FinishClickListener implements View.OnClickListener {
    private final RecognitionResultActivity activity;

    FinishClickListener(RecognitionResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.activity.onFinishClick(view);
    }
}
