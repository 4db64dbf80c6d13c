/*
 * Background job that fetches page 0 of the created classes and replaces the activity's list with
 * it. It also resets the page counter that CreatedLoadMoreCallback advances.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the first page of the classes the teacher created. */
class CreatedLoadCallback extends AsyncJob.Adapter<List<Classroom>> {
    private final ClassListActivity activity;

    CreatedLoadCallback(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<Classroom> runInBackground() {
        return Injections.getBean(ClassService.class).getCreatedClassrooms(0);
    }

    @Override
    public void onComplete(List<Classroom> classrooms) {
        // Clearing and then refilling keeps the same list object, so anything that holds a
        // reference to it sees the new rows.
        activity.createdClassrooms.clear();
        activity.createdClassrooms.addAll(classrooms);
        // Reset to 0 so the next load-more asks for page 1.
        activity.createdPageIndex = 0;
        activity.createdAdapter.notifyDataSetChanged();
        activity.refreshClassListState();
        // The refresh is stopped on both success and failure, so the pull indicator never stays
        // on.
        activity.stopListRefresh();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        activity.stopListRefresh();
    }
}
