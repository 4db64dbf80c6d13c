/*
 * Fetches the receiver's working hours in the background. When non-empty text comes back, it shows
 * that text in the working-hours view and makes the view visible.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.android.util.StringUtils;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads a teacher receiver's working hours and shows them above the slips. */
class ReceiverTask extends AsyncJob.Adapter<String> {
    private final SlipActivity activity;
    private final String receiverId;

    ReceiverTask(SlipActivity activity, String receiverId) {
        this.activity = activity;
        this.receiverId = receiverId;
    }

    @Override
    public String runInBackground() {
        // The receiver id is captured at construction and passed unchanged to the service.
        return Injections.getBean(SlipService.class).getWorkingHours(receiverId);
    }

    @Override
    public void onComplete(String workingHours) {
        // A null or empty result leaves the view exactly as it was, because this method only ever
        // shows the view and never hides it.
        if (StringUtils.isNotEmpty(workingHours)) {
            activity.workingHoursView.setText(workingHours);
            activity.workingHoursView.setVisibility(View.VISIBLE);
        }
    }
}
