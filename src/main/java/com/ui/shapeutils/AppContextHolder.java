/*
 * Keeps one Application instance in a static field; each call to setApplication replaces it.
 */
package com.ui.shapeutils;

import android.app.Application;

/**
 * 保存Application实例
 */

public class AppContextHolder {

    private static Application application;

    public static void setApplication(Application app){
        application = app;
    }

}
