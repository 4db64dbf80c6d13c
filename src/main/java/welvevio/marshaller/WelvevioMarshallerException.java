/*
 * Unchecked error thrown by the marshaller implementations when reading or writing fails, usually
 * carrying the I/O or parsing exception as its cause.
 */
package welvevio.marshaller;

import welvevio.exception.WelvevioException;

public class WelvevioMarshallerException extends WelvevioException {

    public WelvevioMarshallerException() {
    }

    public WelvevioMarshallerException(String message) {
        super(message);
    }

    public WelvevioMarshallerException(String message, Throwable cause) {
        super(message, cause);
    }

    public WelvevioMarshallerException(Throwable cause) {
        super(cause);
    }
}
