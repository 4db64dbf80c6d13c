/*
 * Background job for the profile screen: it fetches the user off the UI thread, then on completion
 * stores the user on the activity before asking the activity to fill its views.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.UserService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the profile and shows it. */
class ProfileLoadCallback extends AsyncJob.Adapter<User> {
    private final MeInfoActivity activity;

    ProfileLoadCallback(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public User runInBackground() {
        return Injections.getBean(UserService.class).getProfile();
    }

    @Override
    public void onComplete(User user) {
        // Set before fillInfo runs, so any read of this field there sees the new user.
        activity.user = user;
        activity.fillInfo();
    }
}
