/*
 * Collects form fields in order and turns them into a URL-encoded form body when the body is
 * requested.
 */
package welvevio.http.spi.okhttp;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import welvevio.http.HttpFormRequest;

public class OkHttpFormRequest extends OkHttpRequestBase<HttpFormRequest> implements HttpFormRequest {

	private FormEncodingBuilder builder = new FormEncodingBuilder();

	@Override
	public HttpFormRequest field(String name, String value) {
		builder.add(name, value);
		return this;
	}

	@Override
	protected HttpFormRequest getImplementor() {
		return this;
	}

	@Override
	protected RequestBody getRequestBody() {
		// Builds a fresh body from every field added so far, so fields added later appear only in
		// later bodies; a repeated name is sent twice.
		return builder.build();
	}

	protected boolean supportRequestBody() {
		return true;
	}
}
