package welvevio.http;

/** HTTP请求异常处理器 */
public interface HttpErrorHandler {

	/**
	 * 请求出现异常时触发
	 * 
	 * @param request
	 *            原始请求对象
	 * @param response
	 *            部分响应对象（具体视请求出错时的进度状态而定）
	 * @param ex
	 *            异常对象
	 */
	void exceptionCaught(HttpRequest request, HttpResponse response, Throwable ex);

	/**
	 * 响应服务器发生错误时触发
	 * 
	 * @param request
	 *            原始请求对象
	 * @param response
	 *            原始响应对象
	 */
	void onServerError(HttpRequest request, HttpResponse response);

	/**
	 * 适配器
	 */
	public static class Adapter implements HttpErrorHandler {

		/**
		 * Both methods are empty, so errors are silently ignored unless overridden.
		 */
		@Override
		public void exceptionCaught(HttpRequest request, HttpResponse response, Throwable ex) {

		}

		@Override
		public void onServerError(HttpRequest request, HttpResponse response) {

		}
	}
}
