package welvevio.http.spi.okhttp;

import com.e.a.ax;

/**
 * Request without a message body, used for GET and HEAD.
 */
public class OkHttpUriRequest extends OkHttpRequestBase<OkHttpUriRequest> {

	@Override
	protected OkHttpUriRequest getImplementor() {
		return this;
	}

	@Override
	protected ax getRequestBody() {
		// Never reached, since supportRequestBody returns false.
		throw new IllegalArgumentException("OkHttpUriRequest不允许传输消息体");
	}

	@Override
	protected boolean supportRequestBody() {
		return false;
	}


}
