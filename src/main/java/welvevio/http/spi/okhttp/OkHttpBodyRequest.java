/*
 * Builds a single OkHttp request body from bytes, a file, a string, a stream, or an object
 * marshalled to JSON or XML. Every setter overwrites requestBody, so the last one called wins, and
 * getRequestBody returns that field, which is null if no setter was called.
 */
package welvevio.http.spi.okhttp;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import welvevio.http.HttpBodyRequest;
import welvevio.marshaller.WelvevioMarshaller;

public class OkHttpBodyRequest extends OkHttpRequestBase<HttpBodyRequest> implements HttpBodyRequest {

	/**
	 * json and xml always use these fixed UTF-8 media types instead of a caller-supplied mimeType.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");

	private RequestBody requestBody;

	@Override
	public OkHttpBodyRequest bytes(String mimeType, byte[] bytes) {
		requestBody = RequestBody.create(MediaType.parse(mimeType), bytes);
		return this;
	}

	@Override
	public OkHttpBodyRequest file(String mimeType, File file) {
		requestBody = RequestBody.create(MediaType.parse(mimeType), file);
		return this;
	}

	@Override
	protected OkHttpBodyRequest getImplementor() {
		return this;
	}

	@Override
	protected RequestBody getRequestBody() {
		return requestBody;
	}

	@Override
	public HttpBodyRequest json(Object element) {
		requestBody = RequestBody.create(JSON, WelvevioMarshaller.JSON.marshall(element));
		return this;
	}

	@Override
	public OkHttpBodyRequest stream(final String mimeType, final InputStream in) {
		// contentLength is not overridden here, so OkHttp treats the length of a stream body as
		// unknown (-1).
		requestBody = new RequestBody() {

			@Override
			public MediaType contentType() {
				return MediaType.parse(mimeType);
			}

			@Override
			public void writeTo(BufferedSink out) throws IOException {
				// The stream is read when the request is written, not when stream() is called; it
				// is closed once the copy ends, whether or not it succeeded, and a retried write
				// would find it already consumed.
				BufferedSource source = Okio.buffer(Okio.source(in));
				try {
					out.writeAll(source);
				} finally {
					in.close();
				}
			}
		};
		return this;
	}

	@Override
	public OkHttpBodyRequest string(String mimeType, String text) {
		requestBody = RequestBody.create(MediaType.parse(mimeType), text);
		return this;
	}

	/**
	 * Fixed true: this builder always carries an entity.
	 */
	protected boolean supportRequestBody() {
		return true;
	}

	@Override
	public HttpBodyRequest xml(Object element) {
		requestBody = RequestBody.create(XML, WelvevioMarshaller.XML.marshall(element));
		return this;
	}

}
