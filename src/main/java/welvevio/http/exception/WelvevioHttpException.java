package welvevio.http.exception;

import welvevio.exception.WelvevioException;

/** HTTP请求异常类 */
public class WelvevioHttpException extends WelvevioException {

	/**
	 * Unchecked if WelvevioException is; all constructors just pass through.
	 */
	public WelvevioHttpException() {
		super();
	}

	public WelvevioHttpException(String message) {
		super(message);
	}

	public WelvevioHttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public WelvevioHttpException(Throwable cause) {
		super(cause);
	}
}
