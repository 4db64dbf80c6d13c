/*
 * Unchecked exception for notifier SDK failures; the HTTP error handler in RealmNotifierManager
 * wraps transport exceptions in it and keeps the original as the cause.
 */
package welvevio.notifier.sdk.java.exception;

/**
 * 通知异常
 */
public class WelvevioNotifierException extends RuntimeException {

    public WelvevioNotifierException() {
    }

    public WelvevioNotifierException(String message) {
        super(message);
    }

    public WelvevioNotifierException(String message, Throwable cause) {
        super(message, cause);
    }

    public WelvevioNotifierException(Throwable cause) {
        super(cause);
    }
}
