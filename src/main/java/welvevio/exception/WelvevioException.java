/*
 * As a RuntimeException it needs no throws clause; the four constructors match RuntimeException's
 * forms: no arguments, a message, a message with a cause, and a cause.
 */
package welvevio.exception;

/**
 * Unchecked base of every welvevio failure.
 */
public class WelvevioException extends RuntimeException {

    public WelvevioException() {
        super();
    }

    public WelvevioException(String message) {
        super(message);
    }

    public WelvevioException(String message, Throwable cause) {
        super(message, cause);
    }

    public WelvevioException(Throwable cause) {
        super(cause);
    }
}
