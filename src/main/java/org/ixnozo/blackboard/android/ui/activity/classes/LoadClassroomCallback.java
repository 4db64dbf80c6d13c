/*
 * Fetches the member card for one account in one classroom through ClassService and hands it to
 * MyClassCardActivity, which keeps the UserView and shows its display name in the remarks field.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the user's card in the class and shows the name used there. */
class LoadClassroomCallback extends AsyncJob.Adapter<UserView> {
    private final MyClassCardActivity activity;
    /**
     * Both ids are fixed when the job is built, so a job made before the activity's ids change
     * still loads the old pair.
     */
    private final String classroomId;
    private final String accountId;

    LoadClassroomCallback(MyClassCardActivity activity, String classroomId, String accountId) {
        this.activity = activity;
        this.classroomId = classroomId;
        this.accountId = accountId;
    }

    @Override
    public UserView runInBackground() {
        return Injections.getBean(ClassService.class).getMemberCard(classroomId, accountId);
    }

    @Override
    public void onComplete(UserView member) {
        // The card is stored on the activity before its name is shown, so the activity holds the
        // same UserView the field displays.
        activity.userView = member;
        activity.remarksNameView.setText(member.getDisplayName());
    }
}
