/*
 * Background job that fetches a class's join applicants and quit applicants from ClassService.
 * Then, on the UI thread, it replaces the activity's two lists and refreshes both list views.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.List;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the class's applications to join and to leave, all chosen at first. */
class ApplyLoadListener extends AsyncJob.Adapter<Void> {
    private final MemberApplyManagerActivity activity;
    private final String classId;
    private List<UserView> joining;
    private List<UserView> leaving;

    ApplyLoadListener(MemberApplyManagerActivity activity, String classId) {
        this.activity = activity;
        this.classId = classId;
    }

    @Override
    public Void runInBackground() {
        ClassService service = Injections.getBean(ClassService.class);
        // Results are held in fields here and copied into the activity's lists only in onComplete.
        joining = service.getJoinApplicants(classId);
        leaving = service.getQuitApplicants(classId);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        // Clear followed by addAll replaces the contents in place, keeping the same list instances
        // the activity already refers to.
        activity.inclassUsers.clear();
        activity.inclassUsers.addAll(joining);
        activity.quitUsers.clear();
        activity.quitUsers.addAll(leaving);
        activity.refreshInclassList();
        activity.refreshQuitList();
    }
}
