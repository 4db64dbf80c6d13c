/*
 * Callbacks a file action reports back through: list and file loads tagged with a media type,
 * errors, selection and select-mode changes, and byte progress. The nested helper supplies the
 * default position for switchSelectMode.
 */
package org.ixnozo.blackboard.android.support.file.fileAction;

import com.ixravel.logic.http.response.media.MediaListResponse;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.List;

public interface FileActionCallback {
    void onListLoaded(MediaListResponse response, int mediaType);

    void onFilesLoaded(List<? extends FileDescriber> entities, int mediaType);

    void onError(Throwable e);

    void onSelectionChanged(boolean multiSelectMode, boolean select, boolean cancelAll);

    void onProgress(boolean finished, long writeBytes, long totalBytes);

    void switchSelectMode(int mediaType, Integer position);

    final static class FileActionCallbackDefaults {
        /**
         * Bit 2 of i2 marks num as omitted and replaces it with -1, so (cb, 3, 7, 2, null) calls
         * switchSelectMode(3, -1); a non-null obj always throws instead.
         */
        public static /* synthetic */ void switchSelectMode(FileActionCallback _this, int i, Integer num, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: switchSelectMode");
            }
            if ((i2 & 2) != 0) {
                num = -1;
            }
            _this.switchSelectMode(i, num);
        }
    }
}
