package welvevio.http;

/**
 * 实体请求
 */
public interface HttpEntityRequest extends HttpMessage<HttpEntityRequest> {

	/**
	 * Body正文
	 */
	HttpBodyRequest body();

	/**
	 * 表单提交
	 */
	HttpFormRequest form();

	/**
	 * 多部件提交
	 */
	HttpMultipartRequest multipart();
}
