/*
 * Fetches the user's classrooms through ClassService and rebuilds ClassAddMemberActivity's
 * classesLayout as one CheckBox per classroom. Each id goes into classIds. Checking or unchecking
 * a box adds or removes that id in selectedClassIds and refreshes the title, so the selection
 * lives on the activity, not on the boxes.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the user's classes; each becomes a check box that adds all its members. */
class LoadMemberClassesTask extends AsyncJob.Adapter<List<ClassroomView>> {
    private final ClassAddMemberActivity activity;

    LoadMemberClassesTask(ClassAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<ClassroomView> runInBackground() {
        return Injections.getBean(ClassService.class).getClassrooms();
    }

    @Override
    public void onComplete(List<ClassroomView> classrooms) {
        // Only the views are cleared, so a second load does not double the boxes. classIds keeps
        // whatever earlier loads added.
        activity.classesLayout.removeAllViews();
        for (final ClassroomView classroom : classrooms) {
            activity.classIds.add(classroom.getId());
            CheckBox box = new CheckBox(activity);
            box.setText(classroom.getName());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // classroom is a final loop variable, so each listener captures its own
                        // box's id. An empty list leaves the layout empty.
                        activity.selectedClassIds.add(classroom.getId());
                    } else {
                        activity.selectedClassIds.remove(classroom.getId());
                    }
                    activity.updateTitle();
                }
            });
            activity.classesLayout.addView(box);
        }
    }
}
