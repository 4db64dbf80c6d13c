package welvevio.http;

import java.util.Map;

/** HTTP请求操作原语 */
public interface HttpOperation {

	/**
	 * 设置默认请求头
	 */
	void setDefaultHeaders(Map<String, String> defaultHeaders);

	/**
	 * 设置HTTP异常处理器
	 */
	void setHttpErrorHandler(HttpErrorHandler errorHandler);
}
