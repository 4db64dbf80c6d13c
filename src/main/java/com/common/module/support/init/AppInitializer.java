package com.common.module.support.init;

import android.app.Application;

import com.common.module.secureprefs.startup.task.InitTask;
import com.ixravel.core.observable.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the application's init tasks when the application is created: in the order added, on the
 * calling thread, so everything they set up exists before the first screen.
 */
public class AppInitializer {

    private final Application application;
    private final List<InitTask> tasks = new ArrayList<>();

    private AppInitializer(Application application) {
        this.application = application;
    }

    public static AppInitializer with(Application application) {
        return new AppInitializer(application);
    }

    public AppInitializer addTask(InitTask task) {
        tasks.add(task);
        return this;
    }

    /**
     * Runs the tasks; the returned action, run when the application terminates, lets go of them.
     */
    public Action start(InitConfig config) {
        for (InitTask task : new ArrayList<>(tasks)) {
            task.run();
        }
        return tasks::clear;
    }
}
