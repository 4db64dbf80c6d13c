/*
 * Builds a profile update from the edit screen's name and school fields on the UI thread and sends
 * it through a background job on the activity's task runner. On success it broadcasts the
 * profile-updated action, shows a saved toast and closes the screen; on failure it shows a toast
 * and the screen stays open.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.request.UpdateProfileRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Saves the name and school; the screens showing the profile are told it changed. */
class MeEditSaveListener implements View.OnClickListener {
    private final MeEditActivity activity;

    MeEditSaveListener(MeEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final UpdateProfileRequest request = new UpdateProfileRequest();
        // No check runs here; whatever the two fields return is sent as it is.
        request.setRealname(activity.getInputText(activity.nameEdit));
        request.setSchool(activity.getInputText(activity.schoolEdit));
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(UserService.class).updateProfile(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // Broadcast before finish so that screens listening for this action, such as the
                // settings screen's receiver, reload the profile.
                activity.sendBroadcast(new Intent("action.user.profile.updated"));
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
