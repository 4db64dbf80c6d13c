/*
 * Fetches classrooms from ClassService, looked up through Injections, and rebuilds the class
 * section of the member picker with one check box per class. Checking a box adds the class id and
 * name to classIds and selectedNames, and unchecking removes them. Either way, updateConfirmCount
 * then runs.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the user's classes; each becomes a check box that adds the whole class as receiver. */
class ClassLoadTask extends AsyncJob.Adapter<List<ClassroomView>> {
    private final ChatMemberSelectActivity activity;

    ClassLoadTask(ChatMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<ClassroomView> runInBackground() {
        return Injections.getBean(ClassService.class).getClassrooms();
    }

    @Override
    public void onComplete(List<ClassroomView> classrooms) {
        // Old boxes are removed first so that a repeated load does not list classes twice.
        activity.classesLayout.removeAllViews();
        // classroom is final so that the anonymous listener below can use it.
        for (final ClassroomView classroom : classrooms) {
            CheckBox box = new CheckBox(activity);
            box.setText(classroom.getName());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each box's listener captures its own classroom, so unchecking removes the
                    // same id and name that checking added.
                    if (isChecked) {
                        activity.classIds.add(classroom.getId());
                        activity.selectedNames.add(classroom.getName());
                    } else {
                        activity.classIds.remove(classroom.getId());
                        activity.selectedNames.remove(classroom.getName());
                    }
                    activity.updateConfirmCount();
                }
            });
            activity.classesLayout.addView(box);
        }
    }
}
