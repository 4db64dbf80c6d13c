/*
 * Background job that sends a prepared profile update from the profile screen through the user
 * service. On success it only broadcasts the profile-updated action, with no toast and without
 * closing the screen. On failure it shows a save-failed toast.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.request.UpdateProfileRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Saves the profile; the screens showing it are told it changed. */
class SaveProfileCallback extends AsyncJob.Adapter<Void> {
    private final MeInfoActivity activity;
    /**
     * Built by the caller before the job starts, and only read in the background.
     */
    private final UpdateProfileRequest request;

    SaveProfileCallback(MeInfoActivity activity, UpdateProfileRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(UserService.class).updateProfile(request);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        activity.sendBroadcast(new Intent("action.user.profile.updated"));
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
    }
}
