/*
 * Converts video and audio references between remote URLs, local cache paths and server-relative
 * paths. Relative paths get the download endpoint or the configured source root as a prefix, and
 * getFileExtension falls back to amr.
 */
package org.ixnozo.blackboard.android.support.video.compress;

import android.text.TextUtils;

import com.ixravel.commons.AppConfig;

import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class VideoUrlUtils {

    public static String toLocalPath(String sourceUrl) {
        // Any string starting with http, which includes https, is mapped to its cache file. Other
        // strings are returned as already local.
        return sourceUrl.startsWith("http") ? ContentUtils.getVideoCacheFile(sourceUrl).getAbsolutePath() : sourceUrl;
    }

    public static String toDownloadUrl(String sourceUrl2) {
        if (TextUtils.isEmpty(sourceUrl2)) {
            return null;
        }
        if (sourceUrl2.startsWith("file://")) {
            sourceUrl2 = sourceUrl2.substring(7);
        }
        if (sourceUrl2.startsWith("http")) {
            return sourceUrl2;
        } else if (sourceUrl2.startsWith("/")) {
            return sourceUrl2;
        } else {
            // Anything neither remote nor absolute is taken as relative to the download-file
            // endpoint.
            return IConstant.POST_CONN.URL_DOWN_FILE + sourceUrl2;
        }
    }

    public static String toSourceUrl(String startsWithSourceUrl) {
        if (startsWithSourceUrl.startsWith("http")) {
            return startsWithSourceUrl;
        }
        return AppConfig.instance.serverConfig().getSourceUrlRoot() + startsWithSourceUrl;
    }

    /**
     * Returns the text after the first dot of the last path segment, so clip.tar.gz gives tar.gz.
     * With no slash, no dot, or nothing after the dot, it returns amr.
     */
    public static String getFileExtension(String audioUrl){
        String audioFileName = toSourceUrl(audioUrl);
        int lastDivIndex = audioFileName.lastIndexOf("/");
        if(lastDivIndex != -1){
            audioFileName = audioFileName.substring(lastDivIndex+1);
            int lastDotIndex = audioFileName.indexOf(".");
            if(lastDotIndex != -1){
                audioFileName = audioFileName.substring(lastDotIndex+1);
                if(!TextUtils.isEmpty(audioFileName)){
                    return audioFileName;
                }
            }
        }
        return "amr";
    }
}
