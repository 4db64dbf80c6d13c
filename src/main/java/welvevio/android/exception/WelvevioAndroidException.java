package welvevio.android.exception;

import welvevio.exception.WelvevioException;

/**
 * Android-layer subclass of WelvevioException; each constructor passes its arguments unchanged to the
 * superclass.
 */
public class WelvevioAndroidException extends WelvevioException {

    public WelvevioAndroidException() {
        super();
    }

    public WelvevioAndroidException(String message) {
        super(message);
    }

    public WelvevioAndroidException(String message, Throwable cause) {
        super(message, cause);
    }

    public WelvevioAndroidException(Throwable cause) {
        super(cause);
    }

}
