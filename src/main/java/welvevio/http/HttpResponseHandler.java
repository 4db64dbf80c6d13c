package welvevio.http;

/** HTTP响应处理器 */
public interface HttpResponseHandler {
	
	/**
	 * 请求出现异常时触发
	 * 
	 * @param request
	 *            请求对象
	 * @param ex
	 *            异常对象
	 */
	void exceptionCaught(HttpRequest request, Exception ex);

	/**
	 * 将响应结果应用于自定义处理逻辑
	 * 
	 * @param request
	 *            请求对象
	 * @param response
	 *            响应对象
	 */
	void handle(HttpRequest request, HttpResponse response);
	
	/** 响应适配器 */
	public static abstract class Adapter implements HttpResponseHandler {
		
		/**
		 * 请求出现异常时触发
		 * 
		 * @param request
		 *            请求对象
		 * @param ex
		 *            异常对象
		 */
		
		public void exceptionCaught(HttpRequest request, Exception ex) {

		}
		
		/**
		 * 将响应结果应用于自定义处理逻辑
		 * 
		 * @param request
		 *            请求对象
		 * @param response
		 *            响应对象
		 */
		public void handle(HttpRequest request, HttpResponse response) {

		}
	}
}
