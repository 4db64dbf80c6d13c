/*
 * Finishes AdviceActivity on each click of the view it is set on, with nothing sent.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class AdviceBackListener implements View.OnClickListener {
    private final AdviceActivity activity;

    AdviceBackListener(AdviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
