/*
 * Declares the header setters common to requests; the self-referencing type R lets each setter
 * return the concrete builder so calls can be chained.
 */
package welvevio.http;

import java.util.Map;

/** HTTP消息 */
public interface HttpMessage<R extends HttpMessage<R>> {

	/**
	 * Aliases of the HttpConstants.Headers names.
	 */
	String HEADER_ACCEPT = HttpConstants.Headers.ACCEPT;

	String HEADER_CONTENT_LENGTH = HttpConstants.Headers.CONTENT_LENGTH;

	String HEADER_CONTENT_TYPE = HttpConstants.Headers.CONTENT_TYPE;

	/**
	 * 可接受的响应类型
	 */
	R accept(String accepts);

	/**
	 * 请求内容长度
	 */
	R contentLength(int length);

	/**
	 * 请求内容类型
	 */
	R contentType(String mimeType);

	/**
	 * 追加Header
	 */
	R header(String name, Object value);

	/**
	 * 追加Header
	 */
	R header(String name, String value);

	/** 头信息 */
	R headers(Map<String, String> headers);
}
