/*
 * Request without a body, used for GET and HEAD; asking it for a body throws
 * IllegalArgumentException.
 */
package welvevio.http.spi.okhttp;

import com.squareup.okhttp.RequestBody;

public class OkHttpUriRequest extends OkHttpRequestBase<OkHttpUriRequest> {

	@Override
	protected OkHttpUriRequest getImplementor() {
		return this;
	}

	@Override
	protected RequestBody getRequestBody() {
		throw new IllegalArgumentException("OkHttpUriRequest不允许传输消息体");
	}

	@Override
	protected boolean supportRequestBody() {
		return false;
	}


}
