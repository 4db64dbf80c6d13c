/*
 * Defines how an upload is started and observed. A factory binds an UploaderListener to a new
 * Uploader. Uploading a task returns a cancellable future, and the listener later gets progress,
 * failure or success with the remote url.
 */
package com.ixravel.core.network;

public interface MediaUploaderFactory {

    interface Uploader {

        CancellableFuture upload(MediaUploadTask task);
    }

    interface UploaderListener {

        void onPending(MediaUploadTask task);

        void onUploading(MediaUploadTask task, double progress);

        void onFailed(MediaUploadTask task);

        /**
         * @param url 远程url
         */
        void onSucceeded(MediaUploadTask task, String url);
    }

    /**
     * Each call binds one listener; ImageUploader calls this once per task so callbacks can be
     * told apart.
     */
    Uploader factory(UploaderListener listener);
}
