package org.ixnozo.blackboard.android.support.audio.exception;

/**
 * A failed recording, with the recorder's error code.
 */
public class AudioRecordException extends Exception {

    private final int errorCode;

    public AudioRecordException(int errorCode, String msg) {
        super("record failed, code " + errorCode + ": " + msg);
        this.errorCode = errorCode;
    }
}
