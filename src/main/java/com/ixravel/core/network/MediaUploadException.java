/*
 * Throwable that carries the upload task it concerns.
 */
package com.ixravel.core.network;

public class MediaUploadException extends Throwable{

    private MediaUploadTask task;

    /**
     * Sets only the task; the exception has no message or cause.
     */
    public static MediaUploadException create(MediaUploadTask task) {
        MediaUploadException exception = new MediaUploadException();
        exception.task = task;
        return exception;
    }

    public MediaUploadTask getTask() {
        return task;
    }
}
