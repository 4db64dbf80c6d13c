/*
 * Sends the class info screen's accumulated update request to the class service off the main
 * thread. On success it broadcasts action.classroom.updated, shows a saved toast and closes the
 * screen. On failure it only shows a toast and keeps the screen open for another try.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Saves the class's name and badge. */
class SubmitClassInfoClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    SubmitClassInfoClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                // The request holds a custom badge only once UploadHeadFileTask has finished. A
                // save sent before that goes without the new badge.
                Injections.getBean(ClassService.class).updateClassroom(activity.updateRequest);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                activity.sendBroadcast(new Intent("action.classroom.updated"));
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
