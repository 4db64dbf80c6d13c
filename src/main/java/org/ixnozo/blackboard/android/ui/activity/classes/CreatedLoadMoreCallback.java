/*
 * Appends the next page of created classes. createdPageIndex holds the last page loaded; the
 * first-page loader resets it to 0.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the next page of the classes the teacher created. */
class CreatedLoadMoreCallback extends AsyncJob.Adapter<List<Classroom>> {
    private final ClassListActivity activity;

    CreatedLoadMoreCallback(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<Classroom> runInBackground() {
        // Example: after page 0 and one more page, the index is 1, so page 2 is requested.
        return Injections.getBean(ClassService.class).getCreatedClassrooms(activity.createdPageIndex + 1);
    }

    @Override
    public void onComplete(List<Classroom> classrooms) {
        // An empty page means no more data. The index is not advanced, so the next pull asks for
        // the same page again.
        if (!classrooms.isEmpty()) {
            activity.createdPageIndex++;
            activity.createdClassrooms.addAll(classrooms);
            activity.createdAdapter.notifyDataSetChanged();
        }
        activity.stopListRefresh();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        activity.stopListRefresh();
    }
}
