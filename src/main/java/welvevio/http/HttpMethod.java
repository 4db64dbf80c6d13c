package welvevio.http;

/** 请求方法枚举 */
public enum HttpMethod {

	/**
	 * Only PATCH, POST, PUT and DELETE get entity-bearing request builders in WelvevioHttpTemplate.
	 */
	GET,

	HEAD,

	DELETE,

	PUT,

	POST,

	PATCH;
}
