/*
 * Builds a multipart/form-data body part by part. Text, file and stream parts are all added to one
 * MultipartBuilder, and getRequestBody builds the body from every part added so far.
 */
package welvevio.http.spi.okhttp;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import welvevio.http.HttpMultipartRequest;
import welvevio.lang.helper.Streams;

public class OkHttpMultipartRequest extends OkHttpRequestBase<HttpMultipartRequest> implements HttpMultipartRequest {

	private MultipartBuilder builder = new MultipartBuilder();

	public OkHttpMultipartRequest() {
		// FORM makes the body multipart/form-data; without it the builder would use its default
		// mixed type.
		builder.type(MultipartBuilder.FORM);
	}

	@Override
	protected HttpMultipartRequest getImplementor() {
		return this;
	}

	@Override
	protected RequestBody getRequestBody() {
		return builder.build();
	}

	@Override
	public HttpMultipartRequest part(String name, String content) {
		builder.addFormDataPart(name, (String) content);
		return this;
	}

	@Override
	public HttpMultipartRequest part(String name, String mimeType, File file) {
		// The field name doubles as the filename, so a file part named avatar is sent with
		// filename avatar.
		builder.addFormDataPart(name, name, RequestBody.create(MediaType.parse(mimeType), file));
		return this;
	}

	@Override
	public HttpMultipartRequest part(String name, String mimeType, InputStream in) {
		// The length comes from Streams.length, called before the stream is wrapped.
		return part(name, mimeType, in, Streams.length(in));
	}

	@Override
	public HttpMultipartRequest part(final String name, final String mimeType, final InputStream in, final long length) {
		builder.type(MultipartBuilder.FORM).addFormDataPart(name, name, new RequestBody() {

			@Override
			public long contentLength() {
				// The caller's length is reported as the part size, so it has to match the number
				// of bytes the stream yields.
				return length;
			}

			@Override
			public MediaType contentType() {
				return MediaType.parse(mimeType);
			}

			@Override
			public void writeTo(BufferedSink out) throws IOException {
				final BufferedSource source = Okio.buffer(Okio.source(in));
				try {
					out.writeAll(source);
					out.flush();
				} finally {
					// Closing the buffered source also closes the caller's stream, so this part
					// can be written only once.
					source.close();
				}
			}
		});
		return this;
	}

	protected boolean supportRequestBody() {
		return true;
	}
}
