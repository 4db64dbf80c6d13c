/*
 * Saves the user's name on the set-name screen. It reads the input and rejects an empty value,
 * then asks the class service in the background whether the combined name already exists in the
 * classroom. If the reply carries a mobile number, the conflict dialog opens. Otherwise the save
 * runs at once through NameConflictConfirmListener.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Checks the typed name in the class; a name already there asks first, else the name is saved. */
class SaveNameClickListener implements View.OnClickListener {
    private final SetMyNameActivity activity;

    SaveNameClickListener(SetMyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Kept on the activity so the later save or the conflict dialog reads the same value.
        activity.realName = activity.getInputText(activity.realNameEdit);
        if (StringUtils.isEmpty(activity.realName)) {
            Toast.makeText(activity, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        final CheckChildNameRequest request = new CheckChildNameRequest();
        // The checked name is the typed name followed by the relationship: with 张三 and 妈妈 it is
        // 张三妈妈.
        request.setChildName(activity.realName + activity.relationship);
        request.setClassroomId(activity.classroom.getId());
        activity.executeTask(new AsyncJob.Adapter<CheckChildNameResponse>() {
            @Override
            public CheckChildNameResponse runInBackground() {
                return Injections.getBean(ClassService.class).checkChildName(request);
            }

            @Override
            public void onComplete(CheckChildNameResponse response) {
                // A null response counts as no match, so the save goes ahead.
                if (response != null && StringUtils.isNotEmpty(response.getMobile())) {
                    activity.showNameConflictDialog(response);
                } else {
                    NameConflictConfirmListener.save(activity);
                }
            }
        });
    }
}
