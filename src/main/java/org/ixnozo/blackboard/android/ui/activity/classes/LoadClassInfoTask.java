/*
 * Fetches one classroom by the activity's classId through ClassService, then writes it back into
 * ClassInfoActivity: the view is stored on the activity, and its name and code fill the two text
 * fields.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the class anew and shows its name and number. */
class LoadClassInfoTask extends AsyncJob.Adapter<ClassroomView> {
    private final ClassInfoActivity activity;

    LoadClassInfoTask(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public ClassroomView runInBackground() {
        return Injections.getBean(ClassService.class).getClassroom(activity.classId);
    }

    @Override
    public void onComplete(ClassroomView classroom) {
        // The activity keeps this view. If getClassroom returns null, the getName call below
        // throws.
        activity.classroom = classroom;
        activity.classNameText.setText(classroom.getName());
        activity.classNumberText.setText(classroom.getCode());
    }
}
