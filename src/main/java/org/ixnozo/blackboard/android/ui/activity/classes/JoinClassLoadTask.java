/*
 * Background job that fetches the user's profile and stores its id on ClassJoinActivity as
 * currentUserId. No exceptionCaught is overridden here.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.UserService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the user's profile, to know who is joining. */
class JoinClassLoadTask extends AsyncJob.Adapter<User> {
    private final ClassJoinActivity activity;

    JoinClassLoadTask(ClassJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public User runInBackground() {
        return Injections.getBean(UserService.class).getProfile();
    }

    @Override
    public void onComplete(User user) {
        // currentUserId stays unset until this completes.
        activity.currentUserId = user.getId();
    }
}
