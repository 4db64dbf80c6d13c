/*
 * Groups the header names and status codes shared by the HTTP classes, such as the header
 * constants reused in HttpMessage.
 */
package welvevio.http;

/** HTTP请求常量集合 */
public interface HttpConstants {

	/**
	 * HTTP请求协议头
	 */
	interface Headers {

		/**
		 * Accept
		 */
		String ACCEPT = "Accept";

		/**
		 * Content-Length
		 */
		String CONTENT_LENGTH = "Content-Length";

		/**
		 * Content-Type
		 */
		String CONTENT_TYPE = "Content-Type";
	}

	/**
	 * HTTP请求状态码
	 */
	interface Status {

		int INTERNAL_SERVER_ERROR = 500;

		int OK = 200;

	}
}
