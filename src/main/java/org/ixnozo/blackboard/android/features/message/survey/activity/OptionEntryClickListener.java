/*
 * Forwards a click on one result row to SurveyResultActivity.showVoters, after reporting it to
 * EventDispatcher, together with the row's option entry and whether voters may be shown.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.Map;

final class OptionEntryClickListener implements View.OnClickListener {

    private final SurveyResultActivity activity;
    private final boolean isVotable;
    /**
     * Raw Map.Entry, so its key and value types are not checked when it is passed on to
     * showVoters.
     */
    private final Map.Entry entry;

    OptionEntryClickListener(SurveyResultActivity activity, boolean isVotable, Map.Entry entry) {
        this.activity = activity;
        this.isVotable = isVotable;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.showVoters(isVotable, entry, v);
    }
}
