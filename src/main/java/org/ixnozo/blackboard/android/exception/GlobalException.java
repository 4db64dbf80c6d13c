package org.ixnozo.blackboard.android.exception;

/** An app error with a message, thrown where no more specific exception applies. */
public class GlobalException extends RuntimeException {

    public GlobalException(String message) {
        super(message);
    }
}
