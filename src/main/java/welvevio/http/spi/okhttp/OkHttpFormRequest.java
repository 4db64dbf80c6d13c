package welvevio.http.spi.okhttp;

import com.e.a.ae;
import com.e.a.ax;

import welvevio.http.HttpFormRequest;

public class OkHttpFormRequest extends OkHttpRequestBase<HttpFormRequest> implements HttpFormRequest {

	/**
	 * Fields accumulate in call order; repeated names give repeated form fields.
	 */
	private ae builder = new ae();

	@Override
	public HttpFormRequest field(String name, String value) {
		builder.a(name, value);
		return this;
	}

	@Override
	protected HttpFormRequest getImplementor() {
		return this;
	}

	@Override
	protected ax getRequestBody() {
		return builder.a();
	}

	protected boolean supportRequestBody() {
		return true;
	}
}
