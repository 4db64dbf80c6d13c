package welvevio.rest.exception;

import welvevio.http.exception.WelvevioHttpException;

/**
 * Unchecked failure type for REST calls; being a WelvevioHttpException, existing HTTP handlers also
 * catch it.
 */
public class WelvevioRestException extends WelvevioHttpException {

    public WelvevioRestException() {
        super();
    }

    public WelvevioRestException(String message) {
        super(message);
    }

    public WelvevioRestException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public WelvevioRestException(Throwable throwable) {
        super(throwable);
    }
}
