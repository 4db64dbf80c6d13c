/*
 * Loads page 0 of the created and joined class lists in the background. Then, on the UI thread, it
 * replaces the activity's lists, resets their page indexes, notifies both adapters and refreshes
 * the list state.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the first page of both lists (created and joined classes); refresh stops the pull first. */
class ClassroomLoadCallback extends AsyncJob.Adapter<Void> {
    private final ClassListActivity activity;
    private final boolean refresh;
    private List<Classroom> created;
    private List<Classroom> joined;

    ClassroomLoadCallback(ClassListActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public Void runInBackground() {
        ClassService service = Injections.getBean(ClassService.class);
        // Students get no created list. created stays null, and onComplete then leaves the created
        // list as it was.
        if (!activity.isStudent) {
            created = service.getCreatedClassrooms(0);
        }
        joined = service.getJoinedClassrooms(0);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        if (created != null) {
            activity.createdClassrooms.clear();
            activity.createdClassrooms.addAll(created);
            // The page index goes back to 0 because the list again holds only the first page.
            activity.createdPageIndex = 0;
            activity.createdAdapter.notifyDataSetChanged();
        }
        activity.joinedClassrooms.clear();
        activity.joinedClassrooms.addAll(joined);
        activity.joinedPageIndex = 0;
        activity.joinedAdapter.notifyDataSetChanged();
        activity.refreshClassListState();
        // On success only a refresh load stops the pull indicator. On failure it is stopped
        // whatever the mode.
        if (refresh) {
            activity.stopListRefresh();
        }
    }

    @Override
    public void exceptionCaught(Throwable error) {
        activity.stopListRefresh();
    }
}
