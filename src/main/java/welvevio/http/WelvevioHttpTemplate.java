package welvevio.http;

/** HTTP模板 */
public interface WelvevioHttpTemplate extends HttpOperation {

	/**
	 * 构造DELETE请求
	 * 
	 * @param url
	 *            请求地址
	 */
	HttpEntityRequest delete(String url);

	/**
	 * 构造GET请求
	 * 
	 * @param url
	 *            请求地址
	 */
	HttpRequest get(String url);

	/**
	 * 构造HEAD请求
	 * 
	 * @param url
	 *            请求地址
	 */
	HttpRequest head(String url);

	/**
	 * 构造PATCH请求
	 * 
	 * @param url
	 *            请求地址
	 */
	HttpEntityRequest patch(String url);

	/**
	 * 构造POST请求
	 * 
	 * @param url
	 *            请求地址
	 */
	HttpEntityRequest post(String url);

	/**
	 * 构造PUT请求
	 * 
	 * @param url
	 *            请求地址
	 */
	HttpEntityRequest put(String url);
}
