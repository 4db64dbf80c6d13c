/*
 * Fetches the user profile off the UI thread and, once the fetch completes, stores the user on the
 * settings screen and fills that screen's text and image views from it.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.StringUtils;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the profile and shows the name, school, role and avatar. */
class RefreshProfileCallback extends AsyncJob.Adapter<User> {
    private final MeSettingActivity activity;

    RefreshProfileCallback(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public User runInBackground() {
        return Injections.getBean(UserService.class).getProfile();
    }

    @Override
    public void onComplete(User user) {
        activity.user = user;
        // An empty real name or school shows a fixed "not filled in" placeholder instead of a
        // blank.
        activity.realNameText.setText(StringUtils.isEmpty(user.getRealname()) ? "未填写" : user.getRealname());
        activity.schoolText.setText(StringUtils.isEmpty(user.getSchool()) ? "未填写" : user.getSchool());
        // The role comes from the activity's account, not from the fetched user: the teacher text
        // when isTeacher is true, the parent text otherwise.
        activity.roleText.setText(activity.getAccount().isTeacher() ? "老师" : "家长");
        // With no avatar path the view keeps whatever image it already had; otherwise the path is
        // appended to a fixed file-server prefix and loaded.
        if (StringUtils.isNotEmpty(user.getAvatar())) {
            ImageLoader.displayImage(activity, "http://file.app.example/" + user.getAvatar(), activity.avatarView);
        }
    }
}
