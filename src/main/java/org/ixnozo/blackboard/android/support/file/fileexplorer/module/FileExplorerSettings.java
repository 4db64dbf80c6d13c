/*
 * Holds the two traffic-warning flags as static fields, both true at start. A cleared flag lasts
 * only for the process, because nothing here stores it.
 */
package org.ixnozo.blackboard.android.support.file.fileexplorer.module;

@Deprecated
public class FileExplorerSettings {

    /**
     * Shared by every caller in the process.
     */
    private static boolean videoTrafficWarning = true;
    private static boolean audioTrafficWarning = true;

    public static boolean isVideoTrafficWarning() {
        return videoTrafficWarning;
    }

    public static void setVideoTrafficWarning(boolean videoTrafficWarning) {
        FileExplorerSettings.videoTrafficWarning = videoTrafficWarning;
    }

    public static boolean isAudioTrafficWarning() {
        return audioTrafficWarning;
    }

    public static void setAudioTrafficWarning(boolean audioTrafficWarning) {
        FileExplorerSettings.audioTrafficWarning = audioTrafficWarning;
    }

}
