/*
 * Checked throwable with a single shared, prebuilt instance; the private constructor stops any
 * other instance being made.
 */
package com.ixravel.logic.exception;

public class UploadException extends Throwable {
    public static final UploadException custom = new UploadException("上传文件失败");

    private UploadException(String message) {
        super(message);
    }

}
