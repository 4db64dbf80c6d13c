package org.ixnozo.blackboard.android.support.audio.exception;

/**
 * A failed recording, with the recorder's error code.
 */
public class AudioRecordException extends Exception {

    public AudioRecordException(int errorCode, String msg) {
        super("record failed, code " + errorCode + ": " + msg);
    }
}
