/*
 * Pairs a progress ratio with optional data. Uploader emits values without data while uploading
 * and a final value with the remote URL. The attachment flag changes only through its setter.
 */
package com.ixravel.core.network;

public class WithProgress<T> {
    private double progress;
    private T t;
    private boolean hasAttachment;

    public WithProgress(double progress) {
        this.progress = progress;
    }

    public WithProgress(double progress, T t) {
        this.progress = progress;
        this.t = t;
    }

    public double getProgress() {
        return progress;
    }

    public T getData() {
        return t;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }
}
