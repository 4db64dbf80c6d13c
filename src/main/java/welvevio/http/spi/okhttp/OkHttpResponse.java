/*
 * Wraps an OkHttp Response behind the HttpResponse interface, forwarding status, message and
 * header lookups to the delegate. Body access goes through an inner wrapper that reads the OkHttp
 * body as bytes, text, streams or decoded JSON and XML, turning each IOException into
 * WelvevioHttpException. The decoders read the whole body through bytes and pass it to a
 * marshaller; the JSON one is held in a field, while XML uses the shared XML marshaller directly.
 * OkHttp bodies can be consumed once, so a caller should pick one read method per response.
 */
package welvevio.http.spi.okhttp;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import com.squareup.okhttp.internal.Util;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import welvevio.http.HttpConstants;
import welvevio.http.HttpResponse;
import welvevio.http.exception.WelvevioHttpException;
import welvevio.lang.Handybean;
import welvevio.lang.Typer;
import welvevio.lang.Typers;
import welvevio.lang.helper.Strings;
import welvevio.lang.support.MappedHandybean;
import welvevio.marshaller.WelvevioMarshaller;

public class OkHttpResponse implements HttpConstants, HttpResponse {

	/**
	 * Marshaller used by every JSON decode below.
	 */
	WelvevioMarshaller json = WelvevioMarshaller.JSON;
	
	class OkHttpResponseBody implements Body {
		
		private ResponseBody body;

		public OkHttpResponseBody(ResponseBody body) {
			this.body = body;
		}

		@Override
		public byte[] bytes() {
			try {
				return body.bytes();
			} catch (IOException e) {
				throw new WelvevioHttpException(e.getMessage(), e);
			}
		}

		@Override
		public long contentLength() { try {
	        return body.contentLength();
	    } catch (IOException e) {
			throw new WelvevioHttpException(e.getMessage(), e);
	    }
		}

		@Override
		public String contentType() {
			return body.contentType() == null ? null : body.contentType().toString();
		}
		
		@Override
		public Handybean handybean() {
			return json();
		}

		@Override
		public List<Handybean> handybeans() {
			// The body is parsed as a raw List and each element is treated as a map, so a JSON
			// array of objects becomes one MappedHandybean per object.
			List<Map<String, Object>> list = json(Typers.type(List.class));
			List<Handybean> result = new ArrayList<Handybean>();
			for (Map<String,Object> map : list) {
				result.add(new MappedHandybean(map));
			}
			return result;
		}

		@Override
		public <T> T json(Class<T> entityClass) {
			return json(Typers.type(entityClass));
		}

		@Override
		public <T> T json(Typer<T> entityType) {
			// A null body yields null, an empty body also yields null rather than a parse error,
			// and on failure the message carries the raw body text.
			byte[] bytes = bytes();
			if (bytes == null) {
				return null;
			}
			try {
				return (bytes.length > 0) ? json.unmarshall(bytes, entityType) : null;
			} catch (Exception e) {
				throw new WelvevioHttpException("读取JSON响应" + Strings.valueOf(bytes) + "失败", e);
			}
		}

		@Override
		public Handybean json() {
			return new MappedHandybean(json(Map.class));
		}

		@Override
		public Reader reader() {
			try {
				return body.charStream();
			} catch (IOException e) {
				throw new WelvevioHttpException(e.getMessage(), e);
			}
		}

		@Override
		public InputStream stream() {
			try {
				return body.byteStream();
			} catch (IOException e) {
				throw new WelvevioHttpException(e.getMessage(), e);
			}
		}

		@Override
		public String string() {
			try {
				return body.string();
			} catch (IOException e) {
				throw new WelvevioHttpException(e.getMessage(), e);
			}
		}

		@Override
		public void transfer(OutputStream outputStream) {
			BufferedSource source = null;
			BufferedSink sink = null;
			try {
				// Copies the body stream into the caller's stream through Okio buffers; flushing
				// before close pushes the buffered bytes out.
				source = Okio.buffer(Okio.source(stream()));
				sink = Okio.buffer(Okio.sink(outputStream));
			    sink.writeAll(source);
			    sink.flush();
			    sink.close();
			} catch (IOException e) {
				throw new WelvevioHttpException(e.getMessage(), e);
			} finally {
				// The caller's stream is closed here as well, so it cannot be written to after
				// transfer returns.
				if (outputStream != null) {
					Util.closeQuietly(outputStream);
				}
				if (source != null) {
					Util.closeQuietly(source);
				}
			}
		}

		@Override
		public <T> T xml(Class<T> entityClass) {
			return xml(Typers.type(entityClass));
		}

		@Override
		public <T> T xml(Typer<T> entityType) {
			byte[] bytes = bytes();
			if (bytes == null) {
				return null;
			}
			try {
				return (bytes.length > 0) ? WelvevioMarshaller.XML.unmarshall(bytes, entityType) : null;
			} catch (Exception e) {
				throw new WelvevioHttpException("读取XML响应" + Strings.valueOf(bytes) + "失败", e);
			}
		}
		
		@Override
		public Handybean xml() {
			return new MappedHandybean(xml(Map.class));
		}
	
	}

	protected Response delegate;

	public OkHttpResponse(Response httpResponse) {
		this.delegate = httpResponse;
	}

	@Override
	public Body body() {
		// Each call wraps the same underlying OkHttp body, so calling body twice does not let the
		// content be read twice.
		return new OkHttpResponseBody(this.delegate.body());
	}

	@Override
	public int code() {
		return this.delegate.code();
	}

	@Override
	public HttpResponse ensureStatusOk() {
		// Only 200 passes; 201 or 204 throw, unlike ensureSuccessful, which accepts any status
		// isSuccessful reports.
		if (code() != 200) {
			throw new WelvevioHttpException("服务器返回响应码:" + code() + ",错误原因:" + this.delegate.message());
		}
		return this;
	}

	@Override
	public HttpResponse ensureSuccessful() {
		if (!isSuccessful()) {
			throw new WelvevioHttpException("服务器返回响应码:" + code() + ",错误原因:" + this.delegate.message());
		}
		return this;
	}

	@Override
	public String header(String name) {
		return delegate.header(name);
	}

	@Override
	public List<String> headers(String name) {
		return delegate.headers(name);
	}

	@Override
	public Map<String, List<String>> headers() {
		// LinkedHashMap keeps the order of the delegate's header names, and each name maps to all
		// of its values.
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (String name: this.delegate.headers().names()) {
			map.put(name, headers(name));
		}
		return map;
	}

	@Override
	public boolean isSuccessful() {
		return this.delegate.isSuccessful();
	}

	@Override
	public String statusMessage() {
		return this.delegate.message();
	}

}
