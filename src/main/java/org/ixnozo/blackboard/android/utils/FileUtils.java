package org.ixnozo.blackboard.android.utils;

import android.graphics.Bitmap;

import java.io.File;

/** The same folders as BlackboardFileUtils, under the names some screens use, and file helpers. */
public class FileUtils {

    /** The app's folder under the public Download folder, for downloaded installers. */
    public static final String DOWNLOAD_APK_PATH = "Download/blackboard";

    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils get() {
        return INSTANCE;
    }

    private BlackboardFileUtils files() {
        return BlackboardFileUtils.getInstance();
    }

    public File getApkDir() {
        return files().getApkDir();
    }

    public File getAudioDownloadDir() {
        return files().getAudioDownloadDir();
    }

    public File getPdfCacheDir() {
        return files().getPdfCacheDir();
    }

    public File getImageCachePath() {
        return files().getImageCacheDir();
    }

    /** Where images to be shared or saved are written. */
    public File getImageFilePath() {
        return files().getDownloadImageDir();
    }

    public boolean isFileExisting(File file) {
        return files().isFileExisting(file);
    }

    public static File saveBitmap(Bitmap bitmap, File file) {
        return BlackboardFileUtils.saveBitmap(bitmap, file);
    }

    public static String fileToString(File file) {
        return BlackboardFileUtils.readTextFile(file);
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        BlackboardFileUtils.deleteChildren(file);
        file.delete();
    }
}
