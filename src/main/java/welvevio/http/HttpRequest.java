package welvevio.http;

import java.util.concurrent.Future;

/**
 * HTTP请求对象
 */
public interface HttpRequest<R extends HttpRequest<R>> extends HttpMessage<R> {

	/**
	 * 异步执行
	 * 
	 * @param responseHandler
	 *            响应处理器
	 */
	Future<HttpResponse> execute(final HttpResponseHandler responseHandler);

	/**
	 * 同步执行
	 */
	HttpResponse execute();
}
