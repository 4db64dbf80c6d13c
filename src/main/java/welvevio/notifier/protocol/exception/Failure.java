/*
 * Protocol error type that passes its code, message and optional cause straight up to RestFailure
 * through three matching constructors.
 */
package welvevio.notifier.protocol.exception;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import welvevio.rest.protocol.RestFailure;

/**
 * Jackson ignores these properties when it writes or reads a Failure, so Throwable details such as
 * the stack trace are not part of its JSON.
 */
@JsonIgnoreProperties({ "localizedMessage", "stackTrace", "suppressed", "reason" })
public class Failure extends RestFailure {

    private static final long serialVersionUID = 3481462884180622817L;

    public Failure() {
        super();
    }

    public Failure(String code, String message) {
        super(code, message);
    }

    public Failure(String code, String message, Throwable cause) {
        super(code, message, cause);
    }

}
