/*
 * Receives the formatted text describing a failed image load.
 */
package com.talroro.imageloader;

public interface ErrorCallback {
    void onError(String errorMsg);
}
