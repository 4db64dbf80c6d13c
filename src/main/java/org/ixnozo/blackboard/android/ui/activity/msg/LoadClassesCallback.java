/*
 * Fetches the user's classrooms through the injected ClassService and rebuilds the address
 * chooser's class area as one check box per classroom. Checking a box adds the classroom's id to
 * classIds and its name to userNames; unchecking removes both, and the confirm title is updated
 * after every change.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the user's classes; each becomes a check box that adds the whole class as receiver. */
class LoadClassesCallback extends AsyncJob.Adapter<List<ClassroomView>> {
    private final MsgAddressChooseActivity activity;

    LoadClassesCallback(MsgAddressChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<ClassroomView> runInBackground() {
        return Injections.getBean(ClassService.class).getClassrooms();
    }

    @Override
    public void onComplete(List<ClassroomView> classrooms) {
        // Old boxes are removed first, so running the load again does not duplicate them.
        activity.classesLayout.removeAllViews();
        for (final ClassroomView classroom : classrooms) {
            CheckBox box = new CheckBox(activity);
            box.setText(classroom.getName());
            // The box is checked from classIds before its listener is set, so restoring an earlier
            // choice does not fire the listener and add the id and name a second time.
            box.setChecked(activity.classIds.contains(classroom.getId()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        activity.classIds.add(classroom.getId());
                        activity.userNames.add(classroom.getName());
                    } else {
                        activity.classIds.remove(classroom.getId());
                        activity.userNames.remove(classroom.getName());
                    }
                    activity.updateConfirmTitle();
                }
            });
            activity.classesLayout.addView(box);
        }
    }
}
