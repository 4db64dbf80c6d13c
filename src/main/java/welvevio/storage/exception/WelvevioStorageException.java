package welvevio.storage.exception;

import welvevio.exception.WelvevioException;

/**
 * Storage failures extend the core Welvevio exception, not the HTTP one.
 */
public class WelvevioStorageException extends WelvevioException {

    public WelvevioStorageException() {
        super();
    }

    public WelvevioStorageException(String message) {
        super(message);
    }

    public WelvevioStorageException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public WelvevioStorageException(Throwable throwable) {
        super(throwable);
    }
}
