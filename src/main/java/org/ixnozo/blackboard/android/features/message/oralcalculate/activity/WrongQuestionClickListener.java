/*
 * Click listener that first reports each click to EventDispatcher, then passes the list it was
 * built with, together with the clicked view, to the activity's onWrongQuestionClick.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.List;

final class WrongQuestionClickListener implements View.OnClickListener {
    private final RecognitionResultActivity activity;
    private final List list;

    WrongQuestionClickListener(RecognitionResultActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.activity.onWrongQuestionClick(this.list, view);
    }
}
