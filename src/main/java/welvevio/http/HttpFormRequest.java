package welvevio.http;

/**
 * 表单请求
 */
public interface HttpFormRequest extends HttpRequest<HttpFormRequest> {

	/**
	 * 表单字段
	 */
	HttpFormRequest field(String name, String value);
}
