/*
 * Fetches the invitation-code view from the user service off the UI thread. On completion it fills
 * the code and its description into the invitation screen, reveals the code layout, and hands the
 * same view to the screen to build its share parameters.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.model.InvitedNumberView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the teacher's invitation code, shows it and prepares its share. */
class InviteCodeTask extends AsyncJob.Adapter<InvitedNumberView> {
    private final GenerateInviteCodeActivity activity;

    InviteCodeTask(GenerateInviteCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public InvitedNumberView runInBackground() {
        return Injections.getBean(UserService.class).getInvitedNumber();
    }

    @Override
    public void onComplete(InvitedNumberView invited) {
        activity.inviteCodeView.setText(invited.getNumber());
        activity.validityView.setText(invited.getDescription());
        // The layout is made visible only after both texts are set, so it never shows empty
        // fields.
        activity.codeLayout.setVisibility(View.VISIBLE);
        activity.buildShareParams(invited);
    }
}
