package org.ixnozo.blackboard.android.features.message.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class MessageHomeViewModel extends ViewModel {

    private MutableLiveData<String> activityShownData;
    private MutableLiveData<String> taskFinishedData;

    public MessageHomeViewModel() {
        taskFinishedData = new MutableLiveData<>();
        activityShownData = new MutableLiveData<>();
    }

    public final LiveData<String> getTaskFinished() {
        return taskFinishedData;
    }

    public final void markActivityShown() {
        if (activityShownData.getValue() == null) {
            activityShownData.setValue("activity has showed");
        }
    }

    /** The start-up task MainActivity runs; its finish signal starts the remaining start-up tasks. */
    public final void runInitTask() {
        markTaskFinished();
    }

    public final void markTaskFinished() {
        if (taskFinishedData.getValue() == null) {
            taskFinishedData.postValue("finishTask!!!");
        }
    }
}
