package org.ixnozo.blackboard.android.ui.activity;

import java.util.TimerTask;

/** Counts the guide's seconds down; at 0 the guide is hidden and the count stops. */
class RegisterRoleCountdownTask extends TimerTask {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleCountdownTask(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countdown--;
        if (activity.countdown <= 0) {
            cancel();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideGuide();
                }
            });
        }
    }
}
