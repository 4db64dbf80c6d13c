package org.ixnozo.blackboard.android.features.message.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s;

public final class MessageHomeViewModel extends ViewModel {

    private s<String> activityShownData;
    private s<String> taskFinishedData;

    public MessageHomeViewModel() {
        taskFinishedData = new s<>();
        activityShownData = new s<>();
    }

    public final LiveData<String> getTaskFinished() {
        return taskFinishedData;
    }

    public final void markActivityShown() {
        if (activityShownData.a() == null) {
            activityShownData.b("activity has showed");
        }
    }

    public final void markTaskFinished() {
        if (taskFinishedData.a() == null) {
            taskFinishedData.a("finishTask!!!");
        }
    }
}
