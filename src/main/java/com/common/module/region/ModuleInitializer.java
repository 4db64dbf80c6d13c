package com.common.module.region;

import android.app.Application;

import com.common.module.BaseApplication;

/**
 * Gives the common module the application context, first thing at start-up.
 */
public class ModuleInitializer {

    public static void init(Application application) {
        BaseApplication.gContext = application;
    }
}
