package welvevio.http.spi.okhttp;

import a.h;
import a.i;
import a.q;

import com.e.a.ao;
import com.e.a.ap;
import com.e.a.ax;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import welvevio.http.HttpMultipartRequest;
import welvevio.lang.helper.Streams;

public class OkHttpMultipartRequest extends OkHttpRequestBase<HttpMultipartRequest> implements HttpMultipartRequest {

	private ap builder = new ap();

	public OkHttpMultipartRequest() {
		// Sets the multipart type once for all parts.
		builder.a(ap.e);
	}

	@Override
	protected HttpMultipartRequest getImplementor() {
		return this;
	}

	@Override
	protected ax getRequestBody() {
		return builder.a();
	}

	@Override
	public HttpMultipartRequest part(String name, String content) {
		builder.a(name, (String) content);
		return this;
	}

	@Override
	public HttpMultipartRequest part(String name, String mimeType, File file) {
		// The part name also serves as the filename.
		builder.a(name, name, ax.create(ao.a(mimeType), file));
		return this;
	}

	@Override
	public HttpMultipartRequest part(String name, String mimeType, InputStream in) {
		// The length is measured before writing, so the stream must allow that without losing its
		// content.
		return part(name, mimeType, in, Streams.length(in));
	}

	@Override
	public HttpMultipartRequest part(final String name, final String mimeType, final InputStream in, final long length) {
		// Re-sets the multipart type per part. contentLength is reported as given, so a wrong
		// length corrupts the request.
		builder.a(ap.e).a(name, name, new ax() {

			@Override
			public long contentLength() {
				return length;
			}

			@Override
			public ao contentType() {
				return ao.a(mimeType);
			}

			@Override
			public void writeTo(h out) throws IOException {
				final i source = q.a(q.a(in));
				out.a(source);
				out.flush();
				// Closing the wrapping source also closes the caller's stream.
				source.close();
			}
		});
		return this;
	}

	protected boolean supportRequestBody() {
		return true;
	}
}
