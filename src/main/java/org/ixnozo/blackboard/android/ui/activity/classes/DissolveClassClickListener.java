/*
 * Dissolves the class identified by activity.classId on a background job. On success it broadcasts
 * action.classroom.updated, sets the result and closes the info screen. On failure it shows a
 * toast and the screen stays open.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Dissolves the class; the screens that list it are told (result 1002 closes the class screens too). */
class DissolveClassClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    DissolveClassClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The background call starts as soon as the button is tapped; this listener adds no
        // confirmation step.
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).dissolveClassroom(activity.classId);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                activity.sendBroadcast(new Intent("action.classroom.updated"));
                // The result is set before finish, so the caller's onActivityResult receives 1002.
                activity.setResult(1002);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                // The screen stays open on failure, so the user can tap again.
                Toast.makeText(activity, "解散失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
