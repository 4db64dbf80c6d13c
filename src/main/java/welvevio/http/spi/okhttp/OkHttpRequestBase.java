/*
 * Builds an OkHttp request from a shared Request.Builder and runs it either blocking on the
 * caller's thread or asynchronously through OkHttp's dispatcher. Header methods write into the
 * builder and return the subtype instance from getImplementor, so calls chain; execute then calls
 * build, which applies the HTTP method and, for subclasses that carry a body, the body from
 * getRequestBody. The setters must run first, as OkHttpTemplate.assemble does, because build and
 * execute read the builder, client and method fields directly. Server errors and IO failures go to
 * the optional HttpErrorHandler, and its return value decides whether results or exceptions still
 * reach the caller.
 */
package welvevio.http.spi.okhttp;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import welvevio.http.HttpErrorHandler;
import welvevio.http.HttpMethod;
import welvevio.http.HttpRequest;
import welvevio.http.HttpResponse;
import welvevio.http.HttpResponseHandler;
import welvevio.http.exception.WelvevioHttpException;
import welvevio.lang.Supplier;

public abstract class OkHttpRequestBase<R extends HttpRequest<R>> implements HttpRequest<R> {

	protected OkHttpClient httpClient;
	
	protected Request.Builder builder;
	
	protected HttpErrorHandler httpErrorHandler;
	
	protected HttpMethod method;

	/**
	 * Returns true only when a handler exists and took the event: any exception goes to
	 * exceptionCaught, otherwise a status of 500 or more goes to onServerError, so 503 yields true
	 * and 404 yields false. The response is read only when ex is null, so failure paths may pass a
	 * null response.
	 */
	final boolean triggerHttpErrorHandler(HttpRequest request, HttpResponse response, Throwable ex) {
		if (httpErrorHandler == null) {
			return false;
		}
		if (ex != null) {
			httpErrorHandler.exceptionCaught(request, response, ex);
			return true;
		}
		if (response.code() >= 500) {
			httpErrorHandler.onServerError(request, response);
			return true;
		}
		return false;
	}

	/**
	 * 指定Accept请求头
	 */
	@Override
	public R accept(String accept) {
		return header("Accept", accept);
	} 

	/**
	 * A non-null tag marks the call so HttpResponseFuture.cancel can find it through the client.
	 * getRequestBody is asked for only for POST, PUT, PATCH or DELETE on body-capable subclasses;
	 * any other pairing leaves the builder's method as it already was.
	 */
	protected Request build(Object requestTag) {
		if (requestTag != null) {
			builder.tag(requestTag);
		}
		if (supportRequestBody()) {
			if (method == HttpMethod.POST) {
				builder.post(getRequestBody());
			} else if (method == HttpMethod.PUT) {
				builder.put(getRequestBody());
			} else if (method == HttpMethod.PATCH) {
				builder.patch(getRequestBody());
			} else if (method == HttpMethod.DELETE) {
				builder.delete(getRequestBody());
			}
		} else {
			if (method == HttpMethod.GET) {
				builder.get();
			} else if (method == HttpMethod.HEAD) {
				builder.head();
			}
		}
		return builder.build();
	}

	protected abstract R getImplementor();

	protected abstract RequestBody getRequestBody();

	/**
	 * 指定Content-Length请求头
	 */
	public R contentLength(int value) {
		return header("Content-Length", value);
	} 
	
	/**
	 * 指定Content-Type请求头
	 */
	public R contentType(String value) {
		return header("Content-Type", value);
	} 

	/**
	 * 指定一个请求头，它的值原样传递
	 * @param name 头名字
	 * @param value 头值
	 */
	public R header(String name, Object value) {
		// addHeader appends, so setting the same name twice sends both values rather than
		// replacing the first.
		builder.addHeader(name, String.valueOf(value));
		return getImplementor();
	}

	public R header(String name, String value) {
		builder.addHeader(name, value);
		return getImplementor();
	}
	
	public R headers(Map<String, String> headers) {
		for (Map.Entry<String, String> each : headers.entrySet()) {
			builder.addHeader(each.getKey(), each.getValue());
		}
		return getImplementor();
	}

	/**
	 * 业务线程执行,不需要处理响应结果,阻塞直到请求完成
	 */
	@Override
	public HttpResponse execute() {
		OkHttpResponse response = null;
		try {
			// No tag is set here, since no Future exists to cancel this call.
			Request okHttpRequest = build(null);
			Call call = this.httpClient.newCall(okHttpRequest);
			response = new OkHttpResponse(call.execute());
			triggerHttpErrorHandler(this, response, null);
		} catch (IOException e) {
			// When the error handler consumed the exception, the method returns null instead of
			// throwing.
			if (!triggerHttpErrorHandler(this, null, e)) {
				throw new WelvevioHttpException(e.getMessage(), e);
			}
		}
		return response;
	}
	
	/**
	 * IO线程执行,立即返回
	 */
	@Override
	public Future<HttpResponse> execute(final HttpResponseHandler handler) {
		// The latch opens once a callback finishes, and every callback path counts down in a
		// finally block, so Future.get is not left waiting after a callback throws.
		final CountDownLatch latch = new CountDownLatch(1);
		// A one-element array lets the anonymous callback store the response where the Future's
		// supplier reads it later.
		final HttpResponse[] responses = new HttpResponse[1];
		// A fresh object per call, so cancelling this Future cancels only this call.
		final Object requestTag = new Object();
		Request okHttpRequest = build(requestTag);
		Call call = this.httpClient.newCall(okHttpRequest);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				try {
					if (handler != null) {
						handler.exceptionCaught(OkHttpRequestBase.this, e);
					} else {
						triggerHttpErrorHandler(OkHttpRequestBase.this, null, e);
					}
				} finally {
					latch.countDown();
				}
			}

			@Override
			public void onResponse(Response httpResponse) {
				// With a null handler the response is kept for the Future, as execute() returns it.
				if (handler != null) {
					try {
						OkHttpResponse response = new OkHttpResponse(httpResponse);
						// For a 5xx status with an error handler set, handle is skipped and the
						// Future yields null.
						boolean alreadyTriggeredErrorHandler = triggerHttpErrorHandler(OkHttpRequestBase.this, response, null);
						if (!alreadyTriggeredErrorHandler) {
							responses[0] = response;	
							handler.handle(OkHttpRequestBase.this, response);
						}
					} catch (Exception e) {
						throw new WelvevioHttpException(e.getMessage(), e);
					} finally {
						latch.countDown();
					}
				} else {
					try {
						responses[0] = new OkHttpResponse(httpResponse);
						triggerHttpErrorHandler(OkHttpRequestBase.this, responses[0], null);
					} finally {
						latch.countDown();
					}
				}
			}
		});
		return new HttpResponseFuture(requestTag, latch, new Supplier<HttpResponse>() {
			public HttpResponse supply() {
				return responses[0];
			}
		});
	}
	
	/**
	 * Future view over the asynchronous call: it is done when the latch reaches zero, and its
	 * result is whatever the callback stored, which stays null after a failure or a handled server
	 * error.
	 */
	public class HttpResponseFuture implements Future<HttpResponse> {
		private CountDownLatch latch;
		
		private Object tag;
		
		private Supplier<HttpResponse> responseSupplier;
		
		private boolean canceled;
		
		public HttpResponseFuture(Object requestTag, CountDownLatch latch, Supplier responseSupplier) {
			this.tag = requestTag;
			this.latch = latch;
			this.responseSupplier = responseSupplier;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// Cancels by tag through the client; the latch is left for the callback to count down.
			httpClient.cancel(tag);
			canceled = true;
			return true;
		}

		@Override
		public HttpResponse get() throws InterruptedException, ExecutionException {
			this.latch.await();
			return getHttpResponse();
		}
		
		@Override
		public HttpResponse get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
			// Returns the stored response when the wait ends, whether the latch opened or the
			// timeout elapsed; after a timeout that value may still be null.
			this.latch.await(timeout, unit);
			return getHttpResponse();
		}
		
		protected HttpResponse getHttpResponse() throws ExecutionException {
			try {
				return this.responseSupplier.supply();
			} catch (Exception e) {
				// Any supplier failure is wrapped in ExecutionException, as the Future contract
				// expects.
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		
		@Override
		public boolean isCancelled() {
			return canceled;
		}

		@Override
		public boolean isDone() {
			return this.latch.getCount() == 0;
		}
		
	}

	public void setBuilder(Request.Builder builder) {
		this.builder = builder;
	}

	public void setHttpClient(OkHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void setHttpErrorHandler(HttpErrorHandler httpErrorHandler) {
		this.httpErrorHandler = httpErrorHandler;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	/**
	 * True makes build attach getRequestBody for POST, PUT, PATCH and DELETE; false limits build
	 * to setting GET or HEAD.
	 */
	protected abstract boolean supportRequestBody();
}
