/*
 * Fetches the signed-in user's profile through UserService, stores it on ClassAddActivity and
 * fills the identity input with the real name.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.UserService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the user's profile, whose real name signs the new class. */
class LoadCurrentUserTask extends AsyncJob.Adapter<User> {
    private final ClassAddActivity activity;

    LoadCurrentUserTask(ClassAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public User runInBackground() {
        return Injections.getBean(UserService.class).getProfile();
    }

    @Override
    public void onComplete(User user) {
        activity.currentUser = user;
        // The input is left as it is when the view is missing or the profile has no real name, but
        // the User is stored on the activity either way.
        if (activity.identityInput != null && user.getRealname() != null) {
            activity.identityInput.setText(user.getRealname());
        }
    }
}
