/*
 * Holds the shared state for OkHttp-based operations: one lazily built OkHttpClient, a map of
 * default headers and an error handler. The first getOkHttpClient call creates the client, adds a
 * logging interceptor when enableLogging returns true, and then runs the configureHttpClient hook,
 * which sets timeouts and a cache. Subclasses can override these hooks, but they run only once,
 * when the client is created.
 */
package welvevio.http.spi.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Cache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import welvevio.http.HttpErrorHandler;
import welvevio.http.HttpOperation;
import welvevio.http.HttpRequest;
import welvevio.http.HttpResponse;
import welvevio.http.exception.WelvevioHttpException;
import welvevio.logging.Logger;

public abstract class OkHttpOperationSupport implements HttpOperation {

	private OkHttpClient okHttpClient;

	Logger logger = Logger.create(this.getClass());

	/**
	 * 默认全局请求头
	 */
	private Map<String, String> defaultHeaders = new HashMap<String, String>();

	/**
	 * 异常处理器
	 */
	protected HttpErrorHandler httpErrorHandler = new HttpErrorHandler() {

		@Override
		public void exceptionCaught(HttpRequest request, HttpResponse response, Throwable ex) {
			// Default handler turns every failure into an unchecked WelvevioHttpException.
			throw new WelvevioHttpException("Http请求发生异常", ex);
		}

		@Override
		public void onServerError(HttpRequest request, HttpResponse response) {
			// The response body text goes into the message next to the status code; for example,
			// code 503 with body busy gives a message ending in 返回码:503,错误原因:busy.
			String message = response.body().string();
			throw new WelvevioHttpException("Http请求发生异常, 返回码:" + response.code() + ",错误原因:" + message);
		}

	};

	protected void configureCache(OkHttpClient okHttpClient) {
		// OkHttp's Cache size is in bytes, so responses are cached in the system temp directory up
		// to about 50 KB.
		Cache cache = new Cache(FileUtils.getTempDirectory(), 50000l);
		okHttpClient.setCache(cache);
	}

	protected void configureHttpClient(OkHttpClient okHttpClient) {
		// Connects time out after 10 seconds; writes and reads each time out after 60 seconds.
		okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
		configureCache(okHttpClient);
	}

	protected boolean enableLogging() {
		return false;
	}

	/**
	 * Returns the live map, so callers can change it in place; setDefaultHeaders replaces the
	 * reference instead.
	 */
	public Map<String, String> getDefaultHeaders() {
		return defaultHeaders;
	}

	protected synchronized OkHttpClient getOkHttpClient() {
		// Lazy creation under the instance lock, so only one client is ever built.
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient();

			// enableLogging is read only on this first build, so a later change in its result has
			// no effect.
			if (enableLogging()) {
				okHttpClient.interceptors().add(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {

						// 请求
						Request request = chain.request();

						// 打印请求报文
						long t1 = System.nanoTime();
						logger.info(String.format("Sending request %s on %n%s", request.url(), request.headers()));

						// 响应
						Response response = chain.proceed(request);

						// 打印响应报文
						long t2 = System.nanoTime();
						// The nanosecond difference divided by 1e6 gives milliseconds; for
						// example, 2,500,000 ns prints as 2.5ms.
						logger.info(String.format("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()));

						// 返回结果
						return response;
					}
				});
			}

			configureHttpClient(okHttpClient);
		}

		return okHttpClient;
	}

	@Override
	public void setDefaultHeaders(Map<String, String> defaultHeaders) {
		this.defaultHeaders = defaultHeaders;
	}

	@Override
	public void setHttpErrorHandler(HttpErrorHandler errorHandler) {
		// Replaces the default handler, which throws WelvevioHttpException.
		this.httpErrorHandler = errorHandler;
	}
}
