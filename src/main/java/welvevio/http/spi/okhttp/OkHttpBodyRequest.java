package welvevio.http.spi.okhttp;

import a.h;
import a.i;
import a.q;

import com.e.a.ao;
import com.e.a.ax;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import welvevio.http.HttpBodyRequest;
import welvevio.marshaller.WelvevioMarshaller;

public class OkHttpBodyRequest extends OkHttpRequestBase<HttpBodyRequest> implements HttpBodyRequest {

	/**
	 * Fixed JSON and XML media types pin the charset to UTF-8 regardless of the caller.
	 */
	private static final ao JSON = ao.a("application/json; charset=utf-8");

	private static final ao XML = ao.a("text/xml; charset=utf-8");

	/**
	 * Each body method replaces this; only the last call before execute takes effect.
	 */
	private ax requestBody;

	@Override
	public OkHttpBodyRequest bytes(String mimeType, byte[] bytes) {
		requestBody = ax.create(ao.a(mimeType), bytes);
		return this;
	}

	@Override
	public OkHttpBodyRequest file(String mimeType, File file) {
		requestBody = ax.create(ao.a(mimeType), file);
		return this;
	}

	@Override
	protected OkHttpBodyRequest getImplementor() {
		return this;
	}

	@Override
	protected ax getRequestBody() {
		return requestBody;
	}

	@Override
	public HttpBodyRequest json(Object element) {
		requestBody = ax.create(JSON, WelvevioMarshaller.JSON.marshall(element));
		return this;
	}

	@Override
	public OkHttpBodyRequest stream(final String mimeType, final InputStream in) {
		requestBody = new ax() {

			@Override
			public ao contentType() {
				return ao.a(mimeType);
			}

			@Override
			public void writeTo(h out) throws IOException {
				// The stream is read when the request is written, not when stream() is called; it
				// is closed only after a successful copy, and a retried write would find it
				// already consumed.
				i source = q.a(q.a(in));
				out.a(source);
				in.close();
			}
		};
		return this;
	}

	@Override
	public OkHttpBodyRequest string(String mimeType, String text) {
		requestBody = ax.create(ao.a(mimeType), text);
		return this;
	}

	protected boolean supportRequestBody() {
		return true;
	}

	@Override
	public HttpBodyRequest xml(Object element) {
		requestBody = ax.create(XML, WelvevioMarshaller.XML.marshall(element));
		return this;
	}

}
