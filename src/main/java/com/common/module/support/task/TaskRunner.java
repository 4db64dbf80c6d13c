package com.common.module.support.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.common.module.secureprefs.startup.task.StartupTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a screen's start-up tasks in the order added, as the builder says. Tasks posted for later
 * are dropped when their activity is finishing or gone by then.
 */
public class TaskRunner {

    private final Activity activity;
    private final List<StartupTask> tasks = new ArrayList<>();

    private TaskRunner(Activity activity) {
        this.activity = activity;
    }

    public static TaskRunner from(Activity activity) {
        return new TaskRunner(activity);
    }

    public TaskRunner addTask(StartupTask task) {
        tasks.add(task);
        return this;
    }

    public void execute(TaskBuilder builder) {
        final List<StartupTask> pending = new ArrayList<>(tasks);
        tasks.clear();
        if (!builder.async) {
            runAll(pending);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                runAll(pending);
            }
        });
    }

    private static void runAll(List<StartupTask> pending) {
        for (StartupTask task : pending) {
            task.run();
        }
    }
}
