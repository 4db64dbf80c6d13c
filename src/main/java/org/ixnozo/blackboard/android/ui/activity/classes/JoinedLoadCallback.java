/*
 * Background job that fetches page 0 of the joined classes, replaces the activity's list in place
 * and resets joinedPageIndex.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the first page of the classes the user joined. */
class JoinedLoadCallback extends AsyncJob.Adapter<List<Classroom>> {
    private final ClassListActivity activity;

    JoinedLoadCallback(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<Classroom> runInBackground() {
        return Injections.getBean(ClassService.class).getJoinedClassrooms(0);
    }

    @Override
    public void onComplete(List<Classroom> classrooms) {
        // Clearing and then refilling keeps the same list object that the activity owns.
        activity.joinedClassrooms.clear();
        activity.joinedClassrooms.addAll(classrooms);
        // Reset to 0 so paging restarts from page 1.
        activity.joinedPageIndex = 0;
        activity.joinedAdapter.notifyDataSetChanged();
        activity.stopListRefresh();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // Errors only stop the refresh indicator; the previously loaded rows stay shown.
        activity.stopListRefresh();
    }
}
