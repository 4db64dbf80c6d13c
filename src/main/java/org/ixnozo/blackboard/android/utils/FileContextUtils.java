package org.ixnozo.blackboard.android.utils;

import java.io.File;

import org.ixnozo.blackboard.android.features.MainApplication;

/**
 * The app's file places as the xp pages see them: the base directory holds one folder per appId.
 */
public class FileContextUtils {

    private static final FileContextUtils INSTANCE = new FileContextUtils();

    public static FileContextUtils getFileUtils() {
        return INSTANCE;
    }

    public File getBaseDir() {
        return BlackboardFileUtils.getInstance().getXpDir(MainApplication.installExceptionHandler());
    }
}
