/*
 * Factory for OkHttp-backed requests. GET and HEAD return a ready OkHttpUriRequest, while POST,
 * PUT, PATCH and DELETE return an intermediate entity request that gathers headers on its own
 * Request.Builder until body, form or multipart picks the concrete request type and passes that
 * builder on. Every concrete request goes through assemble, which wires in the template's client,
 * error handler, default headers and method before the caller can execute it.
 */
package welvevio.http.spi.okhttp;

import com.squareup.okhttp.Request;

import java.util.Map;

import welvevio.http.HttpBodyRequest;
import welvevio.http.HttpEntityRequest;
import welvevio.http.HttpFormRequest;
import welvevio.http.HttpMethod;
import welvevio.http.HttpMultipartRequest;
import welvevio.http.HttpRequest;
import welvevio.http.WelvevioHttpTemplate;
import welvevio.logging.Logger;

public class OkHttpTemplate extends OkHttpOperationSupport implements WelvevioHttpTemplate {

	/**
	 * Holds only the method and builder; headers added here stay on the builder and carry into
	 * whichever request body, form or multipart creates.
	 */
	class HttpEntityRequestImpl implements HttpEntityRequest {
		
		private Request.Builder builder;
		
		private HttpMethod method;
		
		public HttpEntityRequestImpl(HttpMethod method, String url) {
			this.builder = new Request.Builder();
			this.method = method;
			this.builder.url(url);
		}

		@Override
		public HttpEntityRequest accept(String accept) {
			this.builder.addHeader("Accept", accept);
			return this;
		}

		@Override
		public HttpBodyRequest body() {
			return assemble(new OkHttpBodyRequest(), method, builder);
		}

		@Override
		public HttpEntityRequest contentLength(int value) {
			this.builder.addHeader("Content-Length", String.valueOf(value));
			return this;
		}

		@Override
		public HttpEntityRequest contentType(String value) {
			this.builder.addHeader("Content-Type", value);
			return this;
		}

		@Override
		public HttpFormRequest form() {
			return assemble(new OkHttpFormRequest(), method, builder);
		}

		@Override
		public HttpEntityRequest header(String name, Object value) {
			this.builder.addHeader(name, String.valueOf(value));
			return this;
		}

		@Override
		public HttpEntityRequest header(String name, String value) {
			this.builder.addHeader(name, value);
			return this;
		}

		@Override
		public HttpEntityRequest headers(Map<String, String> headers) {
			for (Map.Entry<String, String> each : headers.entrySet()) {
				header(each.getKey(), each.getValue());
			}
			return this;
		}

		@Override
		public HttpMultipartRequest multipart() {
			return assemble(new OkHttpMultipartRequest(), method, builder);
		}
	}

	protected Logger logger = Logger.create(this.getClass());

	/**
	 * Default headers are appended after any already on the builder, so a name set both by the
	 * caller and as a default is sent twice. All setters run before the request is returned,
	 * because execute reads these fields directly.
	 */
	protected <T extends OkHttpRequestBase> T assemble(T requestBase, HttpMethod method, Request.Builder builder) {
		requestBase.setBuilder(builder);
		requestBase.setHttpErrorHandler(this.httpErrorHandler);
		if (getDefaultHeaders() != null) {
			for (Map.Entry<String, String> each : getDefaultHeaders().entrySet()) {
				requestBase.header(each.getKey(), each.getValue());
			}
		}
		requestBase.setHttpClient(getOkHttpClient());
		requestBase.setMethod(method);
		return requestBase;
	}
	
	protected Request.Builder build(String url) {
		return new Request.Builder().url(url);
	}

	@Override
	public HttpEntityRequest delete(String url) {
		return new HttpEntityRequestImpl(HttpMethod.DELETE, url);
	}
	
	@Override
	public HttpRequest get(String url) {
		return assemble(new OkHttpUriRequest(), HttpMethod.GET, build(url));
	}

	@Override
	public HttpRequest head(String url) {
		return assemble(new OkHttpUriRequest(), HttpMethod.HEAD, build(url));
	}

	@Override
	public HttpEntityRequest patch(String url) {
		return new HttpEntityRequestImpl(HttpMethod.PATCH, url);
	}
	
	@Override
	public HttpEntityRequest post(String url) {
		return new HttpEntityRequestImpl(HttpMethod.POST, url);
	}

	@Override
	public HttpEntityRequest put(String url) {
		return new HttpEntityRequestImpl(HttpMethod.PUT, url);
	}

}
