/*
 * Pairs a FileDescriber with a progress value; both are set in the constructor, and only progress
 * is protected so subclasses can change it.
 */
package com.ixravel.logic.model.media;

public class OnProgressFileDescriber {
    private FileDescriber fileDescriber;
    protected double progress;

    public OnProgressFileDescriber(FileDescriber fileDescriber, double progress) {
        this.fileDescriber = fileDescriber;
        this.progress = progress;

    }

    public FileDescriber getFileDescriber() {
        return fileDescriber;
    }

    public double getProgress() {
        return progress;
    }
}
